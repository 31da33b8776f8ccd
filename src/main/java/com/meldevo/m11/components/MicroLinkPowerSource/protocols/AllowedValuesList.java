/*
 * Holds a fixed set of allowed values as a plain list, and reports itself as a list rather than a
 * range. The list itself is what getList returns, so callers read the same entries that setList
 * adds.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List of allowed values.
 * For example, on off can be implemented as simple list.
 */
public class AllowedValuesList extends ArrayList implements IAllowedValues
{
	
	private static final long serialVersionUID = 1314425166467811422L;
	
	public boolean isRange() { return false; }
	 
	/**
	 * A list has no range, so the min, max and increment all return 0.
	 */
	public int getRangeMin() { return 0;}

	public int getRangeMax() { return 0;}
	    
	public int getIncrement() { return 0;}
	    
	public boolean isList() { return true; }
	
	public List getList() { return this; }
	 
	@SuppressWarnings("unchecked")
	public void setList( Object[] theAllowedValues ) {
	 
		// Adds to any entries already present rather than replacing them, so two calls with
		// {"on","off"} leave four entries.
		Collection c = Arrays.asList(theAllowedValues);
		addAll( c );
	}
   
}
