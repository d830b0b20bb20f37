/*
 * Asks the user to confirm deleting a path, then deletes it and posts a folder-refresh event
 * carrying the parent directory. A regular file is deleted at once on the UI thread. Any other
 * path goes to FileUtil.deleteFile on a background thread while a non-closable dialog showing only
 * a progress bar is up, and that thread posts the event and dismisses the dialog when done.
 */
package com.p2p.ui;

import android.app.Activity;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.velmetia.HSEventUI;
import com.hs.util.file.FileUtil;
import com.psou.R;

import java.io.File;

import org.json.JSONException;

public class HSDeletePromptDialog
{
	protected Activity m_avHost;
	
	public HSDeletePromptDialog(Activity avHost)
	{
		m_avHost = avHost;
		
	}
	
	public int DelFile(final String  strPath)
	{
		final DialogPrompt dPrompt = new DialogPrompt(m_avHost);

		dPrompt.SetTitle("是否确定删除?");
		dPrompt.SetAvatarResource(R.drawable.avatar_mm03);
		dPrompt.SetContent("正在进行删除操作，请确认。\n注意：删除后不可恢复。");
		dPrompt.SetButtonText("确认", "取消");
		// The OK listener replaces the default dismiss, so it closes the confirmation itself
		// before deleting.
		dPrompt.SetOnClickOK(new  View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//确定删除
				
				dPrompt.hide();
				dPrompt.dismiss();
				
				final HSEventUI evFlushFolder = new HSEventUI(HSEventUI.enumEvent.Event_FlushFoder);
				
				try
				{
					// The event carries the parent of the deleted path, which is the folder whose
					// listing changes.
					evFlushFolder.m_joData.put("path", new File(strPath).getParent());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				//如果是文件 则直接删除
				//如果是文件夹 则弹出提示框
				if (!new File(strPath).isFile())
				{
					final DialogPrompt dDeleting = new DialogPrompt(m_avHost);
					
					dDeleting.SetTitle("删除中");
					dDeleting.SetAvatarResource(R.drawable.avatar_mm03);
					dDeleting.SetContent("正在进行删除操作，请稍后...");
					dDeleting.CanClose(false);
					
					new  Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							FileUtil.deleteFile(strPath);
							
							EventBus.getDefault().post(evFlushFolder);
							
							dDeleting.dismiss();
						}
					}).start();
					
					// Button and progress visibility are changed after show() because the dialog
					// builds its views then.
					dDeleting.show();
					dDeleting.ShowCancel(false);
					dDeleting.ShowOK(false);
					dDeleting.ShowPBLoading(true);
				}
				else
				{
					//文件，直接删除
					new  File(strPath).delete();
					EventBus.getDefault().post(evFlushFolder);
				}

			}
		});
		
		dPrompt.SetOnClickCancel(new  View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dPrompt.hide();
				dPrompt.dismiss();
			}
		});
		
		dPrompt.show();
		dPrompt.ShowOK(true);
		dPrompt.ShowCancel(true);
		return 0;
	}
	
}
