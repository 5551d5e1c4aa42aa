package com.dalrator.library.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取随应用发布的 permission.properties：权限名 → 可读的说明
 */
public class PropertiesParser {

    private static Properties properties;

    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            InputStream in = PropertiesParser.class.getResourceAsStream("/permission.properties");
            if (in != null) {
                try {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    public static String getValue(String key) {
        return properties().getProperty(key, key);
    }
}
