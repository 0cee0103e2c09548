/*
 * Supplies a random UUID string and a character-by-character JSON pretty-printer used for logging.
 * The printer does not track string literals, so braces, brackets or commas inside values also
 * break lines.
 */
package com.obvelix.three.utils;

import java.util.UUID;

public class StringUtils {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * Breaks the line after { [ and , and before } ], indenting by depth with tabs. For example,
     * {"a":[1,2]} becomes {, then tab "a":[, then two tabs 1, and two tabs 2, then tab ], then }.
     */
    public static String formatJson(String json) {
        int level = 0;
        StringBuilder jsonForMatStr = new StringBuilder();
        for (int index = 0; index < json.length(); index++) {
            char c = json.charAt(index);
            // Indents the first character of each new line; charAt is safe because level is above
            // 0 only after an opening bracket has been appended.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c + "\n");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c + "\n");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("\n");
                    // Unbalanced closing brackets can push level below 0, and getLevelStr then
                    // adds no tabs.
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    private static String getLevelStr(int level) {
        StringBuilder levelStr = new StringBuilder();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }
}
