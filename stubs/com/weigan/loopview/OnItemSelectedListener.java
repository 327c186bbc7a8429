// Stand-in for the LoopView library's com.weigan.loopview.OnItemSelectedListener (not served by Maven
// Central): told the index a LoopView settled on after a drag.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
