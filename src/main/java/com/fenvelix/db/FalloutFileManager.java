/*
 * Adds no members; callers use FileManager's methods, such as getFile, through it.
 */
package com.fenvelix.db;

import com.hs.util.file.FileManager;

public class FalloutFileManager extends FileManager {
}
