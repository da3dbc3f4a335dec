/*
 * Serves stories, chapter lists and chapter text from the local StoryDao store, downloading from
 * the server only when the store has nothing. Each read method queries the DAO first. On an empty
 * result it calls the matching save method, which posts a dotype request, parses the JSON array
 * reply and inserts the rows, and then it queries again. Chapter text is kept in files under the
 * cache path, and only the path is stored through the DAO. Every method opens its own StoryDao, so
 * no DAO state is held between calls.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.FileUtil;
import com.comm.file.HttpUtil;
import com.comm.function.Util;
import com.milavan.dao.StoryDao;
import com.milavan.entity.LongStory;
import com.milavan.entity.LsContent;
import com.milavan.entity.Mark;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 长篇
 */
public class StoryBiz {

	private Context context;

	public StoryBiz(Context ctx) {
		this.context = ctx;
	}

	private static StoryBiz instance;

	/**
	 * Keeps the first context it is given; later calls return the same instance and ignore ctx.
	 * The public constructor still allows separate instances.
	 */
	public static StoryBiz getInstance(Context ctx) {
		if (instance == null) {
			instance = new StoryBiz(ctx);
		}
		return instance;
	}

	/**
	 * 保存小说
	 * 
	 * @throws Exception
	 */
	public void saveStoryList() throws Exception {
		StoryDao storyDao = new StoryDao(context);
		String ids = storyDao.getStoryIds();	
		String url = "http://wap.novelsite.example/admin/MutualServlet1_4";
		// Sends the ids of stories already stored along with the request. A null or empty reply
		// adds nothing. A reply that is not a JSON array, or an object missing a field, throws,
		// and the entries added before it stay added.
		String param = "dotype=book_list&ids="+ids;
		String info = HttpUtil.request(context, url, param);
		if (info != null && !"".equals(info)) {
			JSONArray ja = new JSONArray(info);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				LongStory obj = new LongStory();
				obj.setBid(json.getInt("bid"));
				obj.setBookName(json.getString("bookname"));
				obj.setAuthor(json.getString("author"));
				obj.setBpic(json.getString("bpic"));
				obj.setViewcount(json.getInt("viewcount"));
				obj.setFlower(json.getInt("flower"));
				obj.setEgg(json.getInt("egg"));
				obj.setBmemo(json.getString("bmemo"));
				storyDao.addStory(obj);
			}
		}

	}
	/**
	 * 保存章节
	 * 
	 * @throws Exception
	 */
	public void saveStoryChapList(int bid) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		String ids = storyDao.getStoryChapIds(bid);	
		String url = "http://wap.novelsite.example/admin/MutualServlet1_4";
		// Follows the same pattern for one book: the book id and its stored chapter ids go with
		// the request, and each returned object becomes an LsContent holding only bid, contentId
		// and title.
		String param = "dotype=book_chap&bid="+bid+"&ids="+ids;
		String info = HttpUtil.request(context, url, param);
		if (info != null && !"".equals(info)) {
			JSONArray ja = new JSONArray(info);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				LsContent obj = new LsContent();
				obj.setBid(json.getInt("bid"));
				obj.setContentId(json.getInt("contentId"));
				obj.setTitle(json.getString("title"));
				storyDao.addStoryChap(obj);
			}
		}

	}
	/**
	 * 获得小说
	 * 
	 * @throws Exception
	 */
	public List<LongStory> getStoryList(int pageNum, int pageSize) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		List<LongStory> alist = storyDao.getStoryList(pageNum, pageSize);
		// A page with no rows, including a page past the end of the stored list, triggers a full
		// download and a second query of the same page.
		if(alist.size() <= 0){
			saveStoryList();
			alist = storyDao.getStoryList(pageNum, pageSize);
		}
		return alist;
	}
	
	/**
	 * 获得章节
	 * 
	 * @throws Exception
	 */
	public List<LsContent> getStoryChapList(int bid) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		List<LsContent> alist = storyDao.getStoryChapList(bid);
		if(alist.size() <= 0){
			saveStoryChapList(bid);
			alist = storyDao.getStoryChapList(bid);
		}
		return alist;
	}
	
	/**
	 * 更新章节
	 * 
	 * @throws Exception
	 */
	public List<LsContent> updStoryChapList(int bid) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		// Unlike getStoryChapList, this always downloads first, even when chapters are already
		// stored.
		saveStoryChapList(bid);
		return storyDao.getStoryChapList(bid);
	}
	
	/**
	 * 获得正文
	 * 
	 * @throws Exception
	 */
	public LsContent getStoryContent(int contentId) throws Exception {
		LsContent lscontent = null;
		// A contentId of zero or less returns null without touching the store; an id with no
		// stored row also returns null.
		if(contentId >0){
			StoryDao storyDao = new StoryDao(context);
			lscontent = storyDao.getStoryContent(contentId);
			if(lscontent != null){
				// Reads the cached file only when a path is recorded and the file still exists. A
				// missing path or a deleted file both cause a fresh download.
				if(!"".equals(lscontent.getConPath())&& lscontent.getConPath()!=null ){
					boolean brn = FileUtil.getInstance().isFileExist(lscontent.getConPath());
					if(!brn){
						lscontent.setContent(saveStoryContent(contentId));
					}else{
						String content = FileUtil.getInstance().readFromSdCard(lscontent.getConPath());
						lscontent.setContent(content);
					}
				}else{
					lscontent.setContent(saveStoryContent(contentId));
				}
				// Runs on every successful lookup, so each read records a local vote of type "3"
				// for the book.
				storyDao.setVote(lscontent.getBid(), "3");
			}
		}
		return lscontent;
	}
	
	/**
	 * 保存正文
	 * 
	 * @throws Exception
	 */
	public String saveStoryContent(int contentId) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		String url = "http://wap.novelsite.example/admin/MutualServlet1_4";
		String param = "dotype=book_content&contentId="+contentId;
		String info = HttpUtil.request(context, url, param);
		String content = "";
		// Only the first element of the reply array is used. With a null or empty reply nothing is
		// saved and "" is returned.
		if (info != null && !"".equals(info)) {
			LsContent lscontent = new LsContent();
			JSONArray ja = new JSONArray(info);
			JSONObject json = ja.getJSONObject(0);
			lscontent.setContentId(contentId);
			content = json.getString("content");
			// The name is an MD5 of contentId, the current time and a random value, so repeated
			// downloads of one chapter write new files rather than reusing the old name.
			String filename = Util.getMD5Str(contentId+""+System.currentTimeMillis()+Util.randomData(1, 100),0,32,false,"U");
			File file = FileUtil.getInstance().write2SDFromString(FileUtil.getInstance().getPathCache()+filename,content);
			// The path is stored only if the write returned a file. The text is returned either
			// way, so after a failed write the next read downloads again.
			if(file != null){
				lscontent.setConPath(FileUtil.getInstance().getPathCache()+filename);
				storyDao.updateStoryContent(lscontent);
			}
		}
		return content;

	}
	
	/**
	 * 获得前后连接id
	 */
	public int[] getStoryPreAndNextId(int bid, int contentId) {
		StoryDao storyDao = new StoryDao(context);
		return storyDao.getStoryPreAndNextId(bid,contentId);
	}
	
	/**
	 * 获得前后章节
	 * 
	 * @throws Exception
	 */
	public LsContent[] getStoryPreAndNext(int bid, int contentId) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		LsContent[] ls = new LsContent[2];
		// Both ids are looked up directly in the store, without the download fallback that
		// getStoryContent uses.
		int[] id = storyDao.getStoryPreAndNextId(bid,contentId);
		ls[0] = storyDao.getStoryContent(id[0]);
		ls[1] = storyDao.getStoryContent(id[1]);
		return ls;
	}
	
	/**
	 * 投票
	 * 
	 * @param bid
	 * @param type
	 * @throws Exception
	 */
	public LongStory setVote(int bid, String type) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		String url = "http://wap.novelsite.example/admin/MutualServlet1_4";
		String param = "dotype=book_vote&vtype="+type+"&bid="+bid;
		// The server reply is ignored. The local vote is applied regardless, and the book is
		// re-read after that update.
		HttpUtil.request(context, url, param);
		storyDao.setVote(bid, type);
		return storyDao.getStoryInfo(bid);
	}
	
	/**
	 * 获得栏目内容
	 * 
	 * @param bid
	 * @throws Exception
	 */
	public LongStory getStoryInfo(int bid) throws Exception {
		StoryDao storyDao = new StoryDao(context);
		return storyDao.getStoryInfo(bid);
	}
	
	/**
	 * 添加页签
	 * @param contentId
	 * @param bid
	 * @param title
	 * @param bookname
	 * @param begin
	 * @param word
	 * @param time
	 */
	public int addMark(int contentId,int bid,String title,String bookname,int begin,String word,String time){
		StoryDao storyDao = new StoryDao(context);
		// Returns 2 when validateMark finds a matching mark for this chapter, book, begin and
		// word; otherwise it inserts the mark and returns 1.
		boolean blag = storyDao.validateMark(contentId, bid, begin, word);
		if(blag){
			return 2;// 已存在
		}else{
			storyDao.addMark(contentId, bid, title, bookname, begin, word, time);
			return 1;
		}
	}
	/**
	 * 添加页签
	 * @param contentId
	 * @param bid
	 * @param title
	 * @param bookname
	 * @param time
	 */
	public int addMark(int contentId,int bid,String title,String bookname,String time){
		StoryDao storyDao = new StoryDao(context);
		// In this chapter-level variant, duplicates are judged by contentId and bid alone, with
		// the same 2 and 1 return codes.
		boolean blag = storyDao.validateMark(contentId, bid);
		if(blag){
			return 2;// 已存在
		}else{
			storyDao.addMark(contentId, bid, title, bookname, time);
			return 1;
		}
	}
	
	public int getStoryChapFistOne(int bid){
		StoryDao storyDao = new StoryDao(context);
		return storyDao.getStoryChapFistOne(bid);
	}
	/**
	 * 页签列表
	 * @param bid
	 */
	public List<Mark> getMarkList(int bid){
		StoryDao storyDao = new StoryDao(context);
		return storyDao.getMarkList(bid);
	}
	/**
	 * 删除页签
	 * @param id
	 */
	public void delMark(int id){
		StoryDao storyDao = new StoryDao(context);
		storyDao.delMark(id);
	}
	/**
	 * 删除页签
	 * @param bid
	 */
	public void delAllMark(int bid){
		StoryDao storyDao = new StoryDao(context);
		storyDao.delAllMark(bid);
	}
	
	public void delStoryContent(){
		StoryDao storyDao = new StoryDao(context);
		storyDao.delStoryContent();
	}
	
	public void delStoryMaster(){
		StoryDao storyDao = new StoryDao(context);
		storyDao.delStoryMaster();
	}
}
