/*
 * Loads a YAML file as UTF-8 and flattens its nested maps into one insertion-ordered map whose
 * keys join each path with dots. The static resultMap and tempKey are shared between getYamlMap
 * and the recursive walker, and getYamlMap creates a new resultMap on each call.
 */
package com.meltevo.util;

import com.meltevo.kgsp.core.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class YamlUtil {
    private static Map<String, Object> resultMap;
    private static String tempKey = "";

    private static void SwitchYmalMapToMap(Object map) {
        if (!(map instanceof Map)) {
            // A non-map value is a leaf, so lists are stored whole. The trailing dot is dropped
            // from the key: {a: {b: 1}} yields "a.b" = 1.
            String flatKey = tempKey.substring(0, tempKey.length() - 1);
            resultMap.put(flatKey, map);
            return;
        }
        Set<String> keySet = ((Map<String, Object>) map).keySet();
        for (String key : keySet) {
            tempKey += key + ".";
            SwitchYmalMapToMap(((Map<String, Object>) map).get(key));
            // Removes this key and its dot, restoring the prefix for the next sibling.
            tempKey = tempKey.substring(0, tempKey.length() - (key.length() + 1));
        }
    }
    public static Map<String, Object> getYamlMap(String resources) {
        resultMap = new LinkedHashMap<String, Object>();
        try {
            // 硬载入yaml文件
            Yaml yaml = new Yaml();
            InputStreamReader reader = new InputStreamReader(new FileInputStream(resources), Charset.forName("utf-8"));
            if (StringUtil.isEmpty(resources)) return null;
            if (reader == null) return null;
            Map<String, Object> yamlMap = (Map<String, Object>) yaml.load(reader);
            // An empty document returns null rather than an empty map.
            if (yamlMap == null || yamlMap.isEmpty()) {
                reader.close();
                return null;
            }
            SwitchYmalMapToMap(yamlMap);
            reader.close();
        } catch (FileNotFoundException fileNotFoundEx) {
        } catch (IOException ioEx) {
        }
        // After a missing file or an I/O error, whatever was collected so far is returned,
        // normally an empty map.
        return resultMap;
    }

}
