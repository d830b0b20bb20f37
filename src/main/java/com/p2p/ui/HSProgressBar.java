/*
 * Writes download progress into a caller-supplied bar and label, either as sizes or as segment
 * counts.
 */
package com.p2p.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.util.file.FileManager;

public class HSProgressBar
{
	public ProgressBar m_pbSlotSize;
	public TextView m_tvSlotSize;
	
	public int SetProgressFileSize(long lOffsetFileSize,long lTotalFileSize)
	{
		m_tvSlotSize.setText(String.format("%s/%s",
				FileManager.GetFileSize(lOffsetFileSize),FileManager.GetFileSize(lTotalFileSize)));
		
		if(lTotalFileSize == 0)
			return 0;
		
		// The percent is truncated to an integer: 512 of 2048 gives 25. A zero total returns
		// above, leaving the bar unchanged while the label still updates.
		m_pbSlotSize.setProgress((int)(lOffsetFileSize * 100 / lTotalFileSize));
		
		return 0;
	}
	
	public int SetProgressFileSizeM3U8(long lOffsetSlot,long lTotalSlot)
	{
		m_tvSlotSize.setText(String.format("%d（共%d段）",
				lOffsetSlot, lTotalSlot));
		
		if(lTotalSlot == 0)
			return 0;
		
		m_pbSlotSize.setProgress((int)(lOffsetSlot * 100 / lTotalSlot));
		
		return 0;
	}
}
