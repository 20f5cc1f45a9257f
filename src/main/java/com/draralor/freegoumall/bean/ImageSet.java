/*
 * Serializable image set with a cover, an item list, a name and a path. Its equals treats two sets
 * as equal when both the path and the name match, ignoring case.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;
import java.util.List;

public class ImageSet implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public ImageItem cover;
	public String name;
	public List<ImageItem> imageItems;
	public String path;
	
	/**
	 * A null argument gives false. A non-ImageSet argument makes the cast throw
	 * ClassCastException, which is printed, and the result then falls back to Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		boolean t_result = false;
		
		try{
			ImageSet imageSet = (ImageSet) o;
			if (imageSet != null && path != null && name != null
					&& path.equalsIgnoreCase(imageSet.path) && name.equalsIgnoreCase(imageSet.name)) {
				t_result = true;
			}
		}catch(ClassCastException e){
			e.printStackTrace();
			t_result = super.equals(o);
		}
		return t_result;
	}
}
