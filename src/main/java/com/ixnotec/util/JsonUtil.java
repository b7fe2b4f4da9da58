/*
 * Offers two JSON string helpers. convertDoubleQuotesToSingle strips every backslash and then
 * walks the characters with a stack of open braces and brackets. It records each double quote seen
 * while something is open and rewrites those quotes as single quotes once the stack empties again;
 * quotes outside any brace stay as they are. convertJsonObjectToMap parses a JSON object with
 * org.json and copies each key and its getString value into a HashMap, logging and returning null
 * on a JSONException.
 */
package com.ixnotec.util;

import com.ixnotec.logger.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {


    public static String convertDoubleQuotesToSingle(String json) {
        // Backslashes are removed first, so an escaped \" becomes a plain quote and is treated
        // like any other; for example x:"y",o:{"k":1} comes back as x:"y",o:{'k':1}.
        String removeBackslashes = json.replaceAll("\\\\", "");
        Stack<Character> stack = new Stack<>();
        List<Integer> doubleQuoteLocations = new ArrayList<>();
        char[] jsonChars = removeBackslashes.toCharArray();
        for (int i = 0; i < jsonChars.length; i++) {
            char c = jsonChars[i];
            if (openingBrace(c)) {
                pushToStack(stack, c);
            } else if (closeBracePair(stack, c)) {
                clearTopOfStack(stack);
            } else if (doubleQuoteInJson(stack, c)) {
                storeLocation(doubleQuoteLocations, i);
            }

            // Checked after every character, so conversion happens on the character that empties
            // the stack; quotes recorded inside a structure that never closes are never converted.
            if (locationsHasDoubleQuotes(stack, doubleQuoteLocations)) {
                convertDoubleQuotesToSingle(doubleQuoteLocations, jsonChars);
                // Clearing the list keeps already converted positions from being rewritten again
                // when a later top-level structure closes.
                clearLocations(doubleQuoteLocations);
            }
        }
        return String.valueOf(jsonChars);
    }

    private static boolean closeBracePair(Stack<Character> stack, char c) {
        return isClosingBrace(c) && isPairedBrace(stack, c);
    }

    private static boolean doubleQuoteInJson(Stack<Character> stack, char c) {
        return !stackIsEmpty(stack) && isDoubleQuote(c);
    }

    private static boolean locationsHasDoubleQuotes(Stack<Character> stack, List<Integer> doubleQuoteLocations) {
        return stackIsEmpty(stack) && !locationsIsEmpty(doubleQuoteLocations);
    }

    private static void clearLocations(List<Integer> doubleQuoteLocations) {
        doubleQuoteLocations.clear();
    }

    private static void convertDoubleQuotesToSingle(List<Integer> doubleQuoteLocations, char[] jsonChars) {
        for (int position : doubleQuoteLocations) {
            jsonChars[position] = '\'';
        }
    }

    private static boolean locationsIsEmpty(List<Integer> locations) {
        return locations.size() == 0;
    }

    private static boolean stackIsEmpty(Stack<Character> stack) {
        return stack.isEmpty();
    }

    private static void storeLocation(List<Integer> doubleQuoteLocations, int i) {
        doubleQuoteLocations.add(i);
    }

    private static void clearTopOfStack(Stack<Character> stack) {
        stack.pop();
    }

    private static boolean isClosingBrace(char c) {
        return c == '}' || c == ']';
    }

    private static boolean isPairedBrace(Stack<Character> stack, char c) {
        // A closing brace with nothing open cannot be paired
        if (stack.isEmpty()) {
            return false;
        }
        Character peek = stack.peek();
        // Only same-kind pairs match, so } on top of [ returns false.
        switch (c) {
            case '}':
                return peek == '{';
            case ']':
                return peek == '[';
            default:
                return false;
        }
    }

    private static boolean isDoubleQuote(char c) {
        return c == '"';
    }

    private static void pushToStack(Stack<Character> stack, char c) {
        stack.push(c);
    }

    private static boolean openingBrace(char c) {
        return c == '{' || c == '[';
    }

    public static HashMap<String, String> convertJsonObjectToMap(String jsonString) {
        try {
            // The input must be a JSON object; an array or malformed text raises JSONException
            // here.
            JSONObject jObject = new JSONObject(jsonString);
            Iterator<?> keys = jObject.keys();

            HashMap<String, String> hashMap = new HashMap<String, String>();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                hashMap.put(key, jObject.getString(key));

            }

            return hashMap;
        } catch (JSONException e) {
            NLog.e(e.getMessage());
        }
        return null;
    }
}
