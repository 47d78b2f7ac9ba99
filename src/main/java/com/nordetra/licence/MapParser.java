/*
 * Splits a delimited string into an insertion-ordered map, building each key and value through its
 * class's public String constructor. parseMap is the public entry and passes a null default value
 * and conversion off to parseMapInternal, which does the tokenizing and splitting.
 */
package com.nordetra.licence;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 字符串解析器
 * 
 */
public final class MapParser {
	
    private static List<Integer> UNSAFE_CHARS = new ArrayList<Integer>();
    
    static {
        
        UNSAFE_CHARS.add(123); // {
        UNSAFE_CHARS.add(125); // }
        UNSAFE_CHARS.add(91);  // [
        UNSAFE_CHARS.add(93);  // ]
        UNSAFE_CHARS.add(60);  // <
        UNSAFE_CHARS.add(62);  // >
        UNSAFE_CHARS.add(124); // |
        UNSAFE_CHARS.add(96);  // `
        UNSAFE_CHARS.add(34);  // "
        UNSAFE_CHARS.add(94);  // ^
        UNSAFE_CHARS.add(92);  // \
    }

	/**
	 * Creates {@link Map} containing data from provided string.
	 */
	public static <K, V> Map<K, V> parseMap(
			final String data,
            final String delimiter, 
            final String keyValueSeparator,
			final Class<K> keyClass, 
			final Class<V> valueClass) throws NoSuchMethodException {
		return parseMapInternal(
				data,
				delimiter, 
				keyValueSeparator, 
				keyClass, 
				valueClass, 
				null,
				false);
	}
	
	private static <K, V> Map<K, V> parseMapInternal(
			
			final String data,
			final String delimiter, 
			final String keyValueSeparator,
			final Class<K> keyClass, 
			final Class<V> valueClass, 
			final V defaultValue,
			final boolean convertValues) throws NoSuchMethodException {
		
		// Null data yields null rather than an empty map.
		if (data != null) {
			
			Map<K, V> map = new LinkedHashMap<K, V>();
			
			// Both classes need a public one-String constructor, otherwise NoSuchMethodException
			// reaches the caller before any parsing.
			final Constructor<K> keyConstructor = keyClass.getConstructor(String.class);
			final Constructor<V> valueConstructor = valueClass.getConstructor(String.class);
			
			// Every character of delimiter is a separator and empty tokens are skipped, so a,,b
			// yields two entries.
			final StringTokenizer tokenizer = new StringTokenizer(data, delimiter);
			
			while (tokenizer.hasMoreTokens()) {
				
				final String key = tokenizer.nextToken();
				// Splits on the first separator only, e.g. pkg=a=b gives key pkg and value a=b; a
				// token without a separator, or starting with one (i is 0), is stored whole as a
				// key with a null value.
				int i = key.indexOf(keyValueSeparator);
				try {
					final String name = i > 0 ? key.substring(0, i) : key;
					final String value = i > 0 ? key.substring(i + keyValueSeparator.length()) : null;
					// A later duplicate key replaces the earlier value; a constructor failure
					// drops just that entry.
					map.put(keyConstructor.newInstance(name), value == null ? null : valueConstructor.newInstance(value));
					
				} catch (final Exception exception) {
					
				}
			}
			
			return map;
		};
		
		return null;
	}
}
