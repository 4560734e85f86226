/*
 * Converts type names and string values into Java Class objects and typed values. classForName
 * looks the name up in a fixed table of short names first and falls back to Class.forName, while
 * parseValue picks a parser with a switch on the type name. Both methods are static and share only
 * the read-only table built once when the class loads.
 */
package com.pelderix.task;

import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class TypeParser {
    /**
     * Maps short names, such as "int" or "Integer", to their Class objects, including primitive
     * classes like int.class; only lowercase "string" is a key for String.
     */
    private static final Map<String, Class<?>>
            typeMap = new HashMap<String, Class<?>>();

    static {
        TypeParser.typeMap.put("string", String.class);
        TypeParser.typeMap.put("boolean", boolean.class);
        TypeParser.typeMap.put("Boolean", Boolean.class);
        TypeParser.typeMap.put("byte", byte.class);
        TypeParser.typeMap.put("Byte", Byte.class);
        TypeParser.typeMap.put("char", char.class);
        TypeParser.typeMap.put("Character", Character.class);
        TypeParser.typeMap.put("short", short.class);
        TypeParser.typeMap.put("Short", Short.class);
        TypeParser.typeMap.put("int", int.class);
        TypeParser.typeMap.put("Integer", Integer.class);
        TypeParser.typeMap.put("long", long.class);
        TypeParser.typeMap.put("Long", Long.class);
        TypeParser.typeMap.put("double", double.class);
        TypeParser.typeMap.put("Double", Double.class);
        TypeParser.typeMap.put("float", float.class);
        TypeParser.typeMap.put("Float", Float.class);
        TypeParser.typeMap.put("BigDecimal", BigDecimal.class);
        TypeParser.typeMap.put("BigInteger", BigInteger.class);
    }

    /**
     * 解析class
     *
     * @param t 参数类型
     * @return 对应的Class，未在映射表中时通过Class.forName加载
     * @throws ClassNotFoundException 找不到该类时抛出
     */
    public static Class<?> classForName(String t) throws ClassNotFoundException {
        // The table is checked first because Class.forName cannot load primitive names such as
        // "int"; for example "int" returns int.class, while "java.lang.Integer" misses the table
        // and is loaded by Class.forName.
        Class cls = TypeParser.typeMap.get(t);
        if (cls != null) {
            return cls;
        }
        return Class.forName(t);
    }

    /**
     * 根据type转化成对应类型的值
     *
     * @param type  类型名
     * @param value 字符串形式的值
     * @return 转换后的值，value为null或类型未知时返回null
     * @throws NumberFormatException 数值格式不正确时抛出
     */
    public static Object parseValue(String type, String value) {
        // A null value returns before the switch is reached, so a null type is only dereferenced
        // when value is non-null.
        if (value == null) {
            return null;
        }
        switch (type) {
            case "string":
            case "java.lang.String":
                return value;
            case "boolean":
            case "Boolean":
            case "java.lang.Boolean":
                // parseBoolean never throws: only "true", in any letter case, gives true, so "yes"
                // or "1" give false.
                return Boolean.parseBoolean(value);
            case "byte":
            case "Byte":
            case "java.lang.Byte":
                return Byte.parseByte(value);
            case "char":
            case "Character":
            case "java.lang.Character":
                // 空字符串没有对应的字符
                if (value.length() == 0) {
                    return null;
                }
                // Only the first character is kept, so "abc" yields 'a'.
                return Character.valueOf(value.charAt(0));
            case "short":
            case "Short":
            case "java.lang.Short":
                return Short.parseShort(value);
            case "int":
            case "Integer":
            case "java.lang.Integer":
                return Integer.parseInt(value);
            case "long":
            case "Long":
            case "java.lang.Long":
                // Primitive results are autoboxed, so "long" returns a Long object, as do the
                // other primitive cases.
                long l = Long.parseLong(value);

                return l;
            case "double":
            case "Double":
            case "java.lang.Double":
                double d = Double.parseDouble(value);

                return d;
            case "float":
            case "Float":
            case "java.lang.Float":
                return Float.parseFloat(value);
            case "BigDecimal":
            case "java.lang.BigDecimal":
            case "java.math.BigDecimal":
                return new BigDecimal(value);
            case "BigInteger":
            case "java.lang.BigInteger":
            case "java.math.BigInteger":
                return new BigInteger(value);
            default:
                // Unknown types log under the tag "wv" and return null, the same result as a null
                // value.
                Log.d("wv", "unknown type " + type);
                return null;
        }
    }

}
