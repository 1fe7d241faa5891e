package com.xml.printer;

import com.xml.printer.chunks.ValueChunk;

/**
 * resolve the string by reference
 * 
 */
public interface ReferenceResolver {
	/**
	 * resolve a reference to string
	 */
	int resolve(ValueChunk value, String resourceReference);
}
