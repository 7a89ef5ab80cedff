/*
 * The nested static classes mirror the element path one level each. Every level is non-strict and
 * optional, so any getter along Pack, File, FileInfolist and Item can return null, and a caller
 * has to check each one before going deeper.
 */
package com.hikvision.sdk.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One NCG record message: Message/Pack/File/FileInfolist/Item, the Item holding the segment.
 */
@Root(name = "Message", strict = false)
public class Message {
	/**
	 * The field and its type share the name Pack; the element name comes from the field.
	 */
	@Element(required = false)
	private Pack Pack;

	public Pack getPack() {
		return Pack;
	}

	@Root(strict = false)
	public static class Pack {
		@Element(required = false)
		private File File;

		public File getFile() {
			return File;
		}
	}

	@Root(strict = false)
	public static class File {
		@Element(required = false)
		private FileInfolist FileInfolist;

		public FileInfolist getFileInfolist() {
			return FileInfolist;
		}
	}

	@Root(strict = false)
	public static class FileInfolist {
		@Element(required = false)
		private MagMessageNcgItem Item;

		public MagMessageNcgItem getItem() {
			return Item;
		}
	}
}
