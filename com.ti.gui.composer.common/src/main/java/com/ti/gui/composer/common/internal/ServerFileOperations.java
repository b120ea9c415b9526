package com.ti.gui.composer.common.internal;

import com.ti.common.core.CoreUtils;
import com.ti.common.core.FileUtil;
import com.ti.gui.composer.webserver.adapter.internal.IServerFileOperations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class provides the implementation of the IServerFileOperations
 * interface
 * 
 */
class ServerFileOperations implements IServerFileOperations  {

	/**
	 * Storage type 0 is temporary files and 1 is permanent files. That index selects the entry in
	 * every per-type array below.
	 */
	static int STORAGE_TYPE_COUNT = 2;

	// interval in milliseconds between file system quota checks
	static long QUOTA_CHECK_INTERVAL = 5000L;

	// array for file system disk quota per storage type. already converted in bytes
	static long quota[] = {
		50l * 1024 * 1024,  // temporary files
		10l * 1024 * 1024 // permanent files
		};

	// array for current total file system disk usage per storage type
	static long currentSize[] = {
		-1l, // temporary files
		-1l, // permanent files
	};
	
	final static int PREFIX_LENGTH = 15;
	/**
	 * Fifteen zeros, used to left-pad the random prefix.
	 */
	final static String ZEROS = "000000000000000"; //$NON-NLS-1$
	static String rooFolder;
	static String folders[] = new String[STORAGE_TYPE_COUNT];
	static String folderNames[] = {
		"temporary_files", //$NON-NLS-1$
		"persistent_files" //$NON-NLS-1$
		};

	static String propertyNames[] = new String[] {
		"serverTemporaryStorage", //$NON-NLS-1$
		"serverPermanentStorage" //$NON-NLS-1$
		};

	// time of the last file system disk usage check per storage type
	static long lastSizeCheck[] = new long[STORAGE_TYPE_COUNT];

	static {
		// Paths must be set first, because readSystemProps skips types whose folder is null.
		setPaths();
		readSystemProps();
	}
	
	/**
	 * Writes in the server file system the file provided as InputStream.
	 * The stored file gets a random prefix in front of the given file name.
	 * 
	 * @param inputStream the input stream with the file contents
	 * @param name the uploaded file name
	 * @param storageType file storage type
	 * @param errorMessage receives the error message in case of failure
	 * @return name of the newly generated file or null in case of
	 * error
	 */
	public String uploadFile(InputStream inputStream, String name, int storageType, String errorMessage[]) {
		// These early returns give null without setting errorMessage. errorMessage[0] is set only
		// on an I/O failure.
		if (storageType >= STORAGE_TYPE_COUNT) return null;
		if (folders[storageType] == null) return null;
		if (inputStream == null) return null;
		String fileName = generateRandonNonExistent(name, storageType);
		String fullName = getFullPath(fileName, storageType);
		OutputStream outputStream = null;
		try {
			try {
				final byte[] bucket = new byte[32 * 1024];
				outputStream = new BufferedOutputStream(
						new FileOutputStream(fullName));
				// bytesRead starts at 0, so the first pass writes nothing and then reads. The loop
				// ends at -1. The input stream is left open for the caller.
				for (int bytesRead = 0; bytesRead != -1; bytesRead = inputStream
						.read(bucket)) {
					if (bytesRead > 0) {
						outputStream.write(bucket, 0, bytesRead);
					}
				}
				// Returned inside the try, so the finally block closes the output first. A failing
				// close turns the result into null with a message.
				return fileName;
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (FileNotFoundException x) {
			errorMessage[0] = x.getLocalizedMessage();
		} catch (IOException x) {
			errorMessage[0] = x.getLocalizedMessage();
		}
		return null;
	}

	/**
	 * Generates a random file name that does not yet exist in the folder
	 * of the given storage type.
	 * 
	 * @param fileName the uploaded file name
	 * @param storageType file storage type
	 * @return new file name made of a random prefix and the given file name
	 */
	String generateRandonNonExistent(String fileName, int storageType) {
		boolean fileExist = false;
		String newRandomFileName = null;
		// Retries until no regular file with that name exists in the storage folder.
		do {
			newRandomFileName = generateRandom(fileName);
			String fullName = getFullPath(newRandomFileName, storageType);
			fileExist = new File(fullName).isFile();
		} while (fileExist);
		return newRandomFileName;
	}

	private String getFullPath(String fileName, int storageType) {
		return new Path(getFolder(storageType)).append(fileName).toOSString();
	}

	/**
	 * The prefix is always 15 characters. For example, 123 becomes "123_", padded to
	 * "00000000000123_", then the name is appended. The longest number, "2147483647_", is 11
	 * characters, so the padding never goes negative. A null name becomes ".dat".
	 */
	private String generateRandom(String fileName) { 
		Random random = new Random();
		int number = random.nextInt();
		if (number < 0) number = -number;
		String uniqueName = new Integer(number).toString() + "_"; //$NON-NLS-1$
		uniqueName = (ZEROS.substring(uniqueName.length()) + uniqueName);
		// path separators are replaced so the file stays inside the storage folder
		String extension = fileName != null ? fileName.replace('/', '_').replace('\\', '_') : ".dat"; //$NON-NLS-1$
		return uniqueName + extension;
	}

	/**
	 * Returns the path to the server file system directory where
	 * the file uploads are stored.
	 * @return the path to the server root directory
	 */
	public String getRootFolder() {
		return rooFolder;
	}

	/**
	 * Stops at the first folder that cannot be created. That type and every later type keep a null
	 * folder: their uploads return null and their quota is not enforced.
	 */
	static void setPaths() {
		IPath root = CoreUtils.instance().getSharedTemporaryFileDir().append(".WebServer").append("remote_files"); //$NON-NLS-1$ //$NON-NLS-2$
		rooFolder = root.toOSString();
		for (int i = 0; i < STORAGE_TYPE_COUNT; i++) {
			IPath temp = root.append(folderNames[i]);
			if (!temp.toFile().exists() && !temp.toFile().mkdirs()) {
				break;
			}
			folders[i] = temp.toString();
		}
	}

	/**
	 * Reads the system properties per storage type. The value "clear" empties
	 * the storage folder, a number sets the disk quota in megabytes.
	 */
	static void readSystemProps() {
		// "clear" deletes the folder and recreates it. A number sets megabytes, so
		// serverPermanentStorage=20 gives 20971520 bytes. Any other text leaves the default quota.
		for (int i = 0; i < STORAGE_TYPE_COUNT; i++) {
			String value = System.getProperty(propertyNames[i]);
			if (folders[i] != null && value != null) {
				if ("clear".equals(value)) { //$NON-NLS-1$
					File f = new File(folders[i]);
					FileUtil.delete(f);
					f = new File(folders[i]);
					f.mkdirs();
				} else {
					try {
						long megabytes = Long.parseLong(value);
						quota[i] = megabytes * 1024 * 1024;
					} catch (NumberFormatException x) {}
				}
			}
		}
	}

	String getFolder(int storageType) {
		if (storageType >= STORAGE_TYPE_COUNT) return null;
		return folders[storageType];
	}

	/**
	 * Types out of range and types with no folder are always allowed. The folder is re-read at
	 * most every 5 seconds, and granted requests are added in between. A request is granted only
	 * while the total stays strictly below the quota: with a 50 MB quota, 49 MB used and a 2 MB
	 * request, it is refused.
	 */
	public boolean ensureQuota(int storageType, long bytesRequested) {
		if (storageType >= STORAGE_TYPE_COUNT) return true;
		String fname = getFolder(storageType);
		if (fname == null) return true;
		File f = new File(fname);
		long now = System.currentTimeMillis();
		if (currentSize[storageType] == -1) {
			currentSize[storageType] = folderSize(f);
			lastSizeCheck[storageType] = now;
		} else {
			if (now - lastSizeCheck[storageType] > QUOTA_CHECK_INTERVAL) {
				lastSizeCheck[storageType] = now;
				currentSize[storageType] = folderSize(f);
			}
		}
		if (currentSize[storageType] + bytesRequested < quota[storageType]) {
			// the upload counts until the next check reads the folder again
			currentSize[storageType] += bytesRequested;
			return true;
		}
		return false;
	}

	/**
	 * Returns the sum of the sizes of all the files in the directory.
	 * 
	 * @param directory the directory to get the size of.
	 * @return the sum of the sizes of all the files in the directory.
	 */
	public static long folderSize(File directory) {
		// Recursive; nested folders count toward the total.
		long length = 0;
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				length += folderSize(file);
		}
		return length;
	}
}
