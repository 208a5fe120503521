/*
 * Walks a directory tree and hands each entry to an IFileOperation callback, whose two filter
 * methods also decide which entries get listed. recursion goes depth-first, calling beforeDirDo on
 * entering a directory and dirDo only after all its children. breadthFirstTraversal handles every
 * listed entry of a directory before descending into its subdirectories. An optional comparator
 * fixes the order of siblings in both walks.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileRecursion {
	private IFileOperation fileOper;

	FilenameFilter fileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			// Entries that are not regular files, directories included, are judged by dirFliter
			// instead.
			if (new File(dir,name).isFile()) {
				return FileRecursion.this.fileOper.fileFliter(dir, name);
			} else {
				return FileRecursion.this.fileOper.dirFliter(dir, name);
			}
		}
	};

	private Comparator<File> fileComparator;

	public FileRecursion(IFileOperation fileOper) {
		this.fileOper = fileOper;
	}

	public void recursion(String path) throws Exception {
		this.recursion(new File(path));
	}

	void recursion(File file) throws Exception {
		if (file.isDirectory()) {
			fileOper.beforeDirDo(file);
			File[] files = file.listFiles(fileFilter);
			if (fileComparator != null) {
				Arrays.sort(files, fileComparator);
			}
			for (File f : files) {
				recursion(f);
			}
			fileOper.dirDo(file);
		} else if (file.isFile()) {
			fileOper.fileDo(file);
		}
	}
	
	
	/**
	 * The directory passed in is never itself given to a callback, and this walk never calls
	 * beforeDirDo.
	 */
	public void breadthFirstTraversal(File file) throws Exception{
		File[] files = file.listFiles(fileFilter);
		if (fileComparator != null) {
			Arrays.sort(files, fileComparator);
		}
		List<File> dirs = new ArrayList<File>();
		for (File f : files) {
			if (f.isDirectory()) {
				fileOper.dirDo(f);
				dirs.add(f);
			} else {
				fileOper.fileDo(f);
			}
		}
		for (File f : dirs) {
			breadthFirstTraversal(f);
		}
	}
	

	@NonJavaDoc
	public void setFileComparator(Comparator<File> fileComparator) {
		this.fileComparator = fileComparator;
	}

}
