/*
 * Reads country and city rows from the local database that WeatherDataHelper opens, and maps each
 * row into a CountryBean; the same bean type serves for both countries and cities. Each query
 * method opens a readable database, walks the cursor and closes the database in a finally block,
 * so every call stands alone. The shared db field only holds the handle of the latest call. Errors
 * are printed and swallowed, so callers always get a list, which is empty when the query fails or
 * matches nothing.
 */
package com.lanvano.health.android.database.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvano.health.android.entity.CountryBean;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {
    private WeatherDataHelper helper;
    private SQLiteDatabase db = null;

    public WeatherDao(Context mContext){
        helper = new WeatherDataHelper(mContext);
    }

    /**
     * 获取全部国家
     * */
    public List<CountryBean> getCountryList(){
        List<CountryBean> proList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            // Countries whose countryid is in this fixed list are always left out, and the
            // key-and-value city search leaves out the same ids.
            Cursor cursor = db.rawQuery("select * from Country where  countryid not in (4,6,8,21,33,59,180)", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean countryBean = new CountryBean();

                    // For countries, enfirst and continent are read straight from their own
                    // columns, while both city lookups derive enfirst from the English name
                    // instead.
                    countryBean.id = cursor.getInt(cursor.getColumnIndex("countryid"));
                    countryBean.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    countryBean.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    countryBean.enfirst = cursor.getString(cursor.getColumnIndex("enfirst"));
                    countryBean.continent = cursor.getInt(cursor.getColumnIndex("continent"));

                    proList.add(countryBean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db!=null){
                db.close();
            }
        }

        return proList;
    }

    /**
     * 根据国家id查询城市
     * @param countryid 国家id
     * */
    public List<CountryBean> getCityList(int countryid){
        List<CountryBean> proList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            // Returns every city of one country; an unknown id gives an empty list.
            Cursor cursor = db.rawQuery("select * from City where countryid=" + countryid, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean countryBean = new CountryBean();

                    countryBean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    countryBean.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    countryBean.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    // enfirst becomes the first character of the English name, e.g. "Paris" gives
                    // "P"; a null or empty name leaves enfirst null rather than making substring
                    // throw.
                    if(!TextUtils.isEmpty(countryBean.nameen))
                    countryBean.enfirst = countryBean.nameen.substring(0,1);
                    proList.add(countryBean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db!=null){
                db.close();
            }
        }
        return proList;
    }

    /**
     * 查询城市：按英文首字母或则城市名分别查询
     * @param key 条件 ，必须为城市或则城市拼音首字母
     * @param value 值
     * */
    public List<CountryBean> getCityList(String key,String value){
        List<CountryBean> proList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            // key is written into the SQL as a column name, while value is bound as a LIKE pattern
            // wrapped in percent signs, so it matches anywhere in that column, e.g. "ing" becomes
            // "%ing%".
            Cursor cursor = db.rawQuery("select * from City where "+key+" like ?  and countryid not in (4,6,8,21,33,59,180)", new String[]{"%" + value + "%"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean countryBean = new CountryBean();

                    countryBean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    countryBean.namech = cursor.getString(cursor.getColumnIndex("namech"));
                    countryBean.nameen = cursor.getString(cursor.getColumnIndex("nameen"));
                    if(!TextUtils.isEmpty(countryBean.nameen))
                        countryBean.enfirst = countryBean.nameen.substring(0,1);
                    proList.add(countryBean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db!=null){
                db.close();
            }
        }
        return proList;
    }

}
