/*
 * Wraps the list of ViewDesc entries, one per view, of a layout dimension config.
 */
package com.galtetix.talkingtom.layout;

import java.util.ArrayList;
import java.util.List;

public class ViewDescs {
	private List<ViewDesc> descs = new ArrayList<ViewDesc>();

	public List<ViewDesc> getDescs() {
		return descs;
	}
}
