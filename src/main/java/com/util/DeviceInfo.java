package com.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	/**
	 * Reads every line of /proc/cpuinfo and skips the first two tokens of each, e.g. "Processor :
	 * ARMv7" leaves "ARMv7". Any read failure returns false.
	 */
	public static boolean getCpuInfoIsArm() {

		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {

			FileReader fileReader = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fileReader, 8192);
			String line;
			// If the file is empty, no line is read and the result is false.
			while ((line = br.readLine()) != null) {
				String arrs[] = line.split("\\s+");
				for (int i = 2; i < arrs.length; i++) {
					sb.append(arrs[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String cpuInfo = sb.toString();
		return cpuInfo.contains("arm") || cpuInfo.contains("ARM");
	}
}
