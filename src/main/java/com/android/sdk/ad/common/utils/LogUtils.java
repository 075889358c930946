/*
 * Formats SDK log messages and prints them to the Android log under one tag, but only while DEBUG
 * is on. Each level method passes its template and arguments to format. format renders each
 * argument as text (a stack trace for a throwable, one element per line for a collection, map or
 * array) and fills the "{}" placeholders in order. print splits text over the size limit into
 * numbered parts, and println sends each part to the Log method for its level. DEBUG is copied
 * from Logger.DEBUG when the class loads, and again only when updateLogSwitch is called.
 */
package com.android.sdk.ad.common.utils;

import android.util.Log;

import com.lorsatix.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 日志打印工具类
 *
 */
public class LogUtils {
    private static final String LOG_TAG = "<Media_Ad>";
    /**
     * Size limit in bytes for one printed entry; longer messages are printed as several numbered
     * entries.
     */
    private static final int LOG_LIMIT = 3584;
    /**
     * These values select the Log method in println, where any other value prints as debug.
     */
    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_ERROR = 3;
    /** SDK日志开关 */
    public static boolean DEBUG = Logger.DEBUG;

    public static void updateLogSwitch() {
        DEBUG = Logger.DEBUG;
    }

    public static void debug(String message, Object... args) {
        // The switch is checked before any formatting, so a disabled log skips argument
        // conversion.
        if (DEBUG) {
            format(LEVEL_DEBUG, LOG_TAG, message, args);
        }
    }

    public static void info(String message, Object... args) {
        if (DEBUG) {
            format(LEVEL_INFO, LOG_TAG, message, args);
        }
    }

    public static void warn(String message, Object... args) {
        if (DEBUG) {
            format(LEVEL_WARN, LOG_TAG, message, args);
        }
    }

    public static void error(String message, Object... args) {
        if (DEBUG) {
            format(LEVEL_ERROR, LOG_TAG, message, args);
        }
    }

    private static void format(int level, String logTag, String msg, Object... args){
        if(msg == null){
            return;
        }

        List<String> strList = convertStringList(args);
        // strList is null only when the varargs array itself is null. In that case, as with no
        // arguments, the template is printed as is, with any "{}" left in.
        if(strList != null && !strList.isEmpty()){
            StringBuffer sb = new StringBuffer();
            // 匹配{}占位符
            Pattern pattern = Pattern.compile("\\{\\}");
            Matcher matcher = pattern.matcher(msg);

            // Each argument replaces the next "{}"; for example, "a {} b {}" with the single
            // argument 1 gives "a 1 b {}". Arguments beyond the placeholders are appended right
            // after the text with no separator, so "x {}" with 1 and 2 gives "x 12".
            for(int i = 0; i < strList.size(); i++){
                if(matcher.hitEnd()){
                    sb.append(strList.get(i));
                }else{
                    if(matcher.find()){
                        // escape stops a '$' or '\' in the argument from being read as a group
                        // reference or escape by appendReplacement.
                        matcher.appendReplacement(sb, escape(strList.get(i)));
                    }else{
                        matcher.appendTail(sb);
                        sb.append(strList.get(i));
                    }
                }
            }

            // The rest of the template after the last replaced placeholder, unless the extra
            // arguments above already appended it.
            if(!matcher.hitEnd()){
                matcher.appendTail(sb);
            }
            msg = sb.toString();
        }

        print(level, logTag, msg);
    }

    private static void print(int level, String logTag, String msg){
        // The size is counted in bytes of the default charset, but the split below is by
        // characters, so multi-byte text gives shorter parts.
        int strLength = msg.getBytes().length;

        if(strLength > LOG_LIMIT){
            // 计算分条打印的条数
            int chunkCount = strLength / LOG_LIMIT + (strLength % LOG_LIMIT > 0 ? 1 : 0);
            // Every chunk but the last has msg.length()/chunkCount characters; the last takes the
            // remainder.
            int chunkLength = msg.length() / chunkCount;
            int start = 0, end = 0;
            // 按每条长度截取字符串打印，最后一条打印到末尾
            for(int i = 0; i < chunkCount - 1; i++) {
                end = end + chunkLength;
                // Each part is prefixed with its position, such as "(@1/3)".
                println(level, logTag, String.format("(@%d/%d)%s", i + 1, chunkCount, msg.substring(start, end)));
                start = end;
            }
            println(level, logTag, String.format("(@%d/%d)%s", chunkCount, chunkCount, msg.substring(start)));
        }else{
            println(level, logTag, msg);
        }
    }

    private static void println(int level, String logTag, String msg){
        switch(level){
            case LEVEL_INFO :
                Log.i(logTag, msg);
                break;
            case LEVEL_WARN :
                Log.w(logTag, msg);
                break;
            case LEVEL_ERROR :
                Log.e(logTag, msg);
                break;
            case LEVEL_DEBUG :
            default :
                Log.d(logTag, msg);
                break;
        }
    }

    private static List<String> convertStringList(Object... args){
        if(args != null){
            List<String> list = new ArrayList<String>();
            for(Object obj : args){
                // Every element is converted, so a null argument becomes the text "null".
                list.add(convertString(obj));
            }
            return list;
        }

        return null;
    }

    private static String convertString(Object object){
        if(object != null){
            // A Throwable becomes a newline followed by its full stack trace. Anything not matched
            // by these checks, including null, falls through to String.valueOf.
            if(object instanceof Throwable){
                return getStackTraceString((Throwable)object);
            }else if(object instanceof Collection<?>){
                return getCollectionString((Collection<?>)object);
            }else if(object instanceof Map<?, ?>){
                return getMapString((Map<?, ?>)object);
            }else if(object.getClass().isArray()){
                return getArrayString(object);
            }
        }
        return String.valueOf(object);
    }

    private static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return "\n" + sw.toString();
    }

    private static String getCollectionString(Collection<?> collection) {
        // Prints "[" and then one tab-indented element per line before "]". Elements use
        // String.valueOf, so nested collections and arrays print in their default form.
        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        for (Object object : collection) {
            builder.append("\t");
            builder.append(String.valueOf(object));
            builder.append("\n");
        }
        builder.append("]");
        return builder.toString();
    }

    private static String getMapString(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            builder.append("\t");
            builder.append("(");
            builder.append(String.valueOf(entry.getKey()));
            builder.append(", ");
            builder.append(String.valueOf(entry.getValue()));
            builder.append(")");
            builder.append("\n");
        }
        builder.append("]");
        return builder.toString();
    }

    private static String getArrayString(Object object) {
        StringBuilder builder = new StringBuilder();
        builder.append("[\n");
        // Array.get boxes each element, so primitive arrays such as int[] are listed too.
        for (int i = 0, length = Array.getLength(object); i < length; i++) {
            builder.append("\t");
            builder.append(String.valueOf(Array.get(object, i)));
            builder.append("\n");
        }
        builder.append("]");
        return builder.toString();
    }

    private static String escape(String res) {
        int len = res.length();
        StringBuilder builder = new StringBuilder();
        char c;
        for (int i = 0; i < len; i++) {
            c = res.charAt(i);
            switch (c) {
                // Example: "$1" becomes "\$1" and a single backslash becomes two, so
                // appendReplacement inserts the text literally.
                case '\\' :
                    builder.append("\\\\");
                    break;
                case '$' :
                    builder.append("\\$");
                    break;
                default :
                    builder.append(c);
                    break;
            }
        }

        return builder.toString();
    }
}
