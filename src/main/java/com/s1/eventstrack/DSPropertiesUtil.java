/*
 * Keeps a small key/value store in an XML properties file on external storage, loaded once into
 * memory when the shared instance is first built. getValue and setValue touch only the in-memory
 * Properties, and nothing reaches the file until save() rewrites it in full. Loading creates the
 * folder and an empty file when they are missing. An empty file fails XML parsing, which is
 * caught, so the store then starts with no properties.
 */
package com.s1.eventstrack;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 用于读取外部存储中XML属性文件的属性值类
 *
 */
public class DSPropertiesUtil {
    /**
     * Computed once when the class loads, from the external storage root plus a hidden subfolder;
     * every read and write goes to this one file.
     */
    private static final String TMP_FILE_PATH = Environment.getExternalStorageDirectory().getPath() +"/.sys_prefer/prefer.ds";
    private static DSPropertiesUtil instance = null;
    private Properties props = null;

    /**
     * 构造函数
     */
    public DSPropertiesUtil(){
        // Building an instance does file I/O at once: it may create the folder and file, then
        // parse the file.
        props = getProperties(TMP_FILE_PATH);
    }

    /**
     * Created lazily on first call; every later caller shares this object and therefore the same
     * unsaved in-memory values.
     */
    public static DSPropertiesUtil getInstance(){
        if(instance == null){
            instance = new DSPropertiesUtil();
        }
        return instance;
    }

    /**
     * 获取属性值
     *
     * @param name
     *            属性名称
     * @return
     */
    public String getValue(String name) {
        return props.getProperty(name);
    }

    /**
     * 设置属性值
     *
     * @param name
     *            属性名称
     * @param value
     *            属性值
     */
    public void setValue(String name, String value) {
        props.setProperty(name, value);
    }

    public void save(){

        // Writes every property currently held over the whole file, so setValue changes made since
        // the last save are lost if the process ends first.
        write(TMP_FILE_PATH, "utf-8");

    }

    /**
     * 从文件中获取属性值
     *
     * @param filePath
     * @return
     */
    private Properties getProperties(String filePath) {
        return getProperties(filePath, "utf-8");
    }

    /**
     * 从文件中获取属性值
     *
     * @param encoding
     *            编码
     * @param filePath
     * @return
     */
    private Properties getProperties(String filePath, String encoding) {

        Properties _props = new Properties();

        try {

            File file = new File(filePath);
            File dirFile = new File(file.getParent());

            if(!dirFile.exists()){
                dirFile.mkdirs();
            }

            if(!file.exists()){
                file.createNewFile();
            }

            // Expects the Java XML properties format written by storeToXML; anything else throws
            // and is caught below.
            _props.loadFromXML(new FileInputStream(file));

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the caller gets whatever was loaded so far, usually an empty set,
            // never null.
            return _props;
        }

        return _props;
    }

    /**
     * 从输入流中获取属性列表(键和元素对)
     * @param in
     */
    private Properties getProperties(InputStream in) {
        if(in == null)
            return null;

        Properties _props = new Properties();
        try {
            _props.loadFromXML(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return _props;
    }

    /**
     * 写文件
     *
     * @param filePath
     * @param encoding
     */
    private void write(String filePath, String encoding) {

        try {
            props.storeToXML(new FileOutputStream(filePath), null);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取所有属性值到map中
     *
     * @param filePath
     * @param encoding
     * @return
     */
    public HashMap readAll(String filePath, String encoding) {
        // Copies the in-memory properties, including unsaved ones, into a new map; later changes
        // to the map do not affect the store.
        HashMap map = new HashMap();
        Enumeration<?> en = props.propertyNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            String property = props.getProperty(key);
            map.put(key, property);
        }

        return map;
    }
}
