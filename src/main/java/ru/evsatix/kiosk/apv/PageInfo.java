/*
 * Holds a page's mutable size, its fixed page number and optional crop margins.
 */
package ru.evsatix.kiosk.apv;

public class PageInfo {
	public int width, height;
	public final int pageNum0;

	public PageInfo(int page) {
		pageNum0 = page;
	}

	public AutoCropMargins autoCrop;

	/**
	 * Non-static inner class, so instances need an enclosing PageInfo to be created.
	 */
	public class AutoCropMargins {
		public int left, right, top, bottom;
	}
}
