/*
 * Keeps the listen-story list in MediaDao and refreshes it from an XML feed parsed by
 * ListenXmlParser. saveListen fetches at most once per day, using a yyyyMMdd stamp saved under
 * manager/listen_date. updateListen always fetches and rewrites that stamp. The remaining methods
 * only read local rows.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.file.ListenXmlParser;
import com.comm.file.SharedTools;
import com.comm.function.Util;
import com.milavan.dao.MediaDao;
import com.milavan.entity.ListenStory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MediaBiz {
	Context context;
	public MediaBiz(Context context){
		this.context=context;
	}
	
	/**
	 * 获取听故事列表
	 */
	public List<ListenStory> getListenList(int pageNum,int pageSize){
		MediaDao dao=new MediaDao(context);
		return dao.getListenList(pageNum, pageSize);
	}
	

	/**
	 * 保存听故事列表
	 */
	public int saveListen() throws XmlPullParserException, IOException,URISyntaxException{
		// Stays 0 when no fetch happens, so a same-day call returns the same value as a successful
		// add.
		int iReturn=0;
		MediaDao dao=new MediaDao(context);
		ListenXmlParser xml=new ListenXmlParser();
		String nowdate=Util.getDate("yyyyMMdd");//获取当前日期
		String date=SharedTools.getString(context, "manager", "listen_date");
		if(!nowdate.equals(date)){//说明不是同一天
			InputStream is=HttpUtil.httpGetByhp("http://www.tales-hub.example/listeningStorysXml.aspx");
			// If parsing throws, the exception leaves the method before addListen runs or the
			// stamp is saved, so the next call tries again.
			List<ListenStory>alist=xml.parse(is);
			iReturn=dao.addListen(alist);
			if(iReturn==0){//如果添加成功则说明更新今天的数据列表已成功，为防止当天其他时间重复添加数据，在此做一个标记
				SharedTools.save(context, "manager", "listen_date", nowdate);
			}
		}
		return iReturn;
	}
	
	/**
	 * 立即更新听故事数据列表
	 * @throws Exception 
	 */
	public int updateListen() throws Exception {
		MediaDao dao = new MediaDao(context);
		ListenXmlParser xml = new ListenXmlParser();
		String nowdate=Util.getDate("yyyyMMdd");//获取当前日期
		InputStream is = HttpUtil.httpGet("http://www.tales-hub.example/listeningStorysXml.aspx");
		List<ListenStory> alist = xml.parse(is);
		int iReturn = dao.addListen(alist);
		// Unlike saveListen, this writes the stamp whatever addListen returns. A later saveListen
		// on the same day then skips fetching even after a failed add.
		SharedTools.save(context, "manager", "listen_date", nowdate);
		return iReturn;
	}

	/**
	 * 获取mediaID的前一个和后一个mediaID是多少。
	 * @param mediaID
	 */
	public int[] getMediaPreAndNextId(int mediaID){
		MediaDao dao=new MediaDao(context);
		return dao.getMediaPreAndNextId(mediaID);
	}
	
	/**
	 * 根据mediaID获取听故事的详细信息。
	 * @param mediaID
	 */
	public ListenStory getListenInfo(int mediaID){
		MediaDao dao=new MediaDao(context);
		return dao.getListenInfo(mediaID);
	}

}
