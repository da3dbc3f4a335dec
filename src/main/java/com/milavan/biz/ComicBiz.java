/*
 * Serves comic data from the local database through ComicDao and fills it from the server only
 * when a requested page comes back empty. getComicList then falls back to saveComicList, which
 * sends the locally known ids, stores every returned item and lets the same page be re-read once.
 * getComicContent and getComicPreAndNext read only local rows.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.milavan.dao.ComicDao;
import com.milavan.entity.Comic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicBiz {
	private Context context;
	private static ComicBiz instance;
	public ComicBiz(Context context){
		this.context=context;
	}
	/**
	 * Keeps the first context passed; later arguments are ignored once the instance exists.
	 */
	public static ComicBiz getInstance(Context context){
		if(instance==null){
			instance=new ComicBiz(context);
		}
		return instance;
	}
	
	
	public void saveComicList() throws Exception{
		ComicDao dao=new ComicDao(context);
		String ids=dao.getComicIds();
		String json=HttpUtil.request(context, "http://wap.tales-hub.example/admin/MutualServlet1_4", "dotype=comiclist&ids="+ids);
		// A null or empty reply stores nothing. A missing key makes getInt or getString throw, and
		// items already added stay stored.
		if(json!=null&&!"".equals(json)){
			JSONArray array=new JSONArray(json);
			for(int i=0;i<array.length();i++){
				JSONObject item=array.getJSONObject(i);
				Comic comic=new Comic();
				comic.setDmID(item.getInt("dmID"));
				comic.setDmName(item.getString("dmName"));
				comic.setCover(item.getString("cover"));
				comic.setPic(item.getString("pic"));
				comic.setRecommend(item.getInt("recommend"));
				comic.setFlower(item.getInt("flower"));
				comic.setEgg(item.getInt("egg"));
				dao.addComic(comic);
			}
		}
	}
	
	
	public List<Comic> getComicList(int pageNum,int pageSize) throws Exception{
		ComicDao dao=new ComicDao(context);
		List<Comic>alist=dao.getComicList(pageNum, pageSize);
		if(alist.size()<=0){
			this.saveComicList();
			// Re-read only once; if the server added nothing for this page, the empty list is
			// returned.
			alist=dao.getComicList(pageNum, pageSize);
		}
		return alist;
	}
	
	public String[] getComicContent(int dmID){
		ComicDao dao=new ComicDao(context);
		Comic comic=dao.getComicContent(dmID);
		String[] picArray=null;
		if(comic!=null){
			// pic holds comma-separated picture entries; the method returns null when no comic has
			// this id.
			picArray=comic.getPic().split(",");
		}
		return picArray;
	}
	
	public int[] getComicPreAndNext(int dmID){
		// Zero marks a missing neighbour. With local ids [5, 8, 9], id 8 gives {5, 9}, id 5 gives
		// {0, 8} and an absent id gives {0, 0}.
		int[] preAndNextId = { 0, 0 };
		ComicDao dao = new ComicDao(context);
		List<Comic> alist = dao.getComicList();
		if (alist.size() > 0) {
			for (int i = 0; i < alist.size(); i++) {
				if (alist.get(i).getDmID() == dmID) {
					if (i - 1 >= 0) {
						preAndNextId[0] = alist.get(i - 1).getDmID();
					}
					if (i + 1 <= alist.size()-1) {
						preAndNextId[1] = alist.get(i + 1).getDmID();
					}
					break;
				}
			}
		}
		return preAndNextId;
	}
	
}
