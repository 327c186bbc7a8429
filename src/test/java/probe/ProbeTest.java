package probe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test public void app() { System.out.println("APP=" + RuntimeEnvironment.getApplication().getClass() + " " + RuntimeEnvironment.getApplication().getString(com.lanvofen.ifit.android.R.string.app_name)); }
}
