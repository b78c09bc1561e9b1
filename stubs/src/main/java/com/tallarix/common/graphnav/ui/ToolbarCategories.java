// Stand-in for the DashBoard graph navigator library: the editor toolbar's categories.
package com.tallarix.common.graphnav.ui;

public class ToolbarCategories {

	public static class Category {

		private final String name;

		public Category(String name) {
			this.name = name;
		}
	}
}
