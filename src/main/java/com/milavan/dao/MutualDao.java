/*
 * Reads and writes the app's local SQLite article cache and its side tables: story_master for
 * articles, storyTJ for daily picks keyed by bid, and collection and collectionJh for per-user
 * favourites. Every method opens its own database through DBHelper.getSQLiteDatabase, runs one or
 * a few statements, and passes the database and any cursor to DBHelper.closeAll before returning,
 * so calls share no open connection and need no particular order. Several lookups return
 * comma-joined bid strings, while list queries map each row to an Article, filling only some of
 * the columns. Category filters turn a category id into a btype value through MutualBiz.typeCate.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.comm.file.FileUtil;
import com.comm.file.SharedTools;
import com.comm.function.Util;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the Context, which is only used to reach DBHelper, MutualBiz and
 * SharedTools.
 */
public class MutualDao {
  	/**
  	 * Needed by every method to open the database; set once by the constructor.
  	 */
  	private Context context;
	
  	public MutualDao(Context context){
  		this.context=context;
  	}
  	
  	/**全部文章id集合**/
    public String queryArtId(){
    	// Starts empty so the first id is written without a leading comma; an empty table yields
    	// "" and three rows yield e.g. "3,7,12" in whatever order SQLite returns them, since the
    	// query has no order by.
    	String ids="";
    	SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// Only bid is read from the result even though every column is selected.
    	String sql="select * from story_master";
    	Cursor cursor=db.rawQuery(sql, null);
    	if(cursor!=null){
    		while(cursor.moveToNext()){
    			if(!"".equals(ids))ids+=",";
    			ids+=cursor.getInt(cursor.getColumnIndex("bid"));
    		}
    	}
    	DBHelper.closeAll(db, cursor);
    	return ids;
    }
  	
    /**指定分类的文章id集合，按日期倒序**/
    public String queryMinArtId(int categoryId){
    	String ids="";
    	SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// Newest adate first, so the joined ids come out newest first.
    	String sql="select bid,btype from story_master order by adate desc";
    	Cursor cursor=db.rawQuery(sql, null);
    	if(cursor!=null){
    		while(cursor.moveToNext()){
    			// btype is read as a string of one-character flags, and the character at 1-based
    			// position categoryId must be "1": for btype "0101" and categoryId 2,
    			// substring(1,2) is "1" so the row is kept, while categoryId 1 gives "0" and skips
    			// it. A categoryId below 1 or past the string's length makes substring throw
    			// StringIndexOutOfBoundsException, and a null btype throws NullPointerException.
    			if(cursor.getString(cursor.getColumnIndex("btype")).substring(categoryId-1,categoryId).equals("1")){
    				if(!"".equals(ids))ids+=",";
        			ids+=cursor.getInt(cursor.getColumnIndex("bid"));	
    			}
    		}
    	}
    	DBHelper.closeAll(db, cursor);
    	return ids;
    }
    
    /**查询杂志的文章id集合**/
    public String queryMagaArtId(int magaId){
    	String ids="";
    	SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// The magazine id is concatenated into the SQL text; ordering by bid descending puts the
    	// highest id first.
    	String sql="select bid from story_master where magaID="+magaId+" order by bid desc";
    	Cursor cursor=db.rawQuery(sql, null);
    	if(cursor!=null){
    		while(cursor.moveToNext()){
    			if(!"".equals(ids))ids+=",";
    			ids+=cursor.getInt(cursor.getColumnIndex("bid"));
    		}
    	}
    	DBHelper.closeAll(db, cursor);
    	return ids;
    }
  	
    /**保存文章**/
	public void saveArtice(Article art){
		// Any exception from opening the database or running the insert is caught and printed, so
		// callers get no signal that the row was not saved.
		try{
			SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		    // The seventeen placeholders match the seventeen values below one to one in this
		    // column order, so adding a column means adding it to both lists at the same position.
		    String sql ="insert into story_master(bid,btitle,author,btype,bpic,smemo,bmemo,feecontent,adate,magaID,magafront,color," +
		    		"viewcount,good,bad,fee,shareurl) " +
		    		"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    Object[] obj=null;
		    if(art!=null){
		    	// The color column always gets the literal "0,0,0" rather than a value from the
		    	// article; the other columns come straight from the Article getters.
		    	obj=new Object[]{art.getBid(),art.getTitle(),art.getAuthor(),art.getBtype(),
		    			art.getPic(),art.getSmemo(),art.getBmemo(),art.getContent(),art.getAdate(),
		    			art.getMagaId(),art.getMagafront(),"0,0,0",art.getViewcount(),art.getGood(),art.getBad(),
		    			art.getFee(),art.getShareurl()
		    	};
		    }
		    db.execSQL(sql,obj); 
		    DBHelper.closeAll(db, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**更新文章的content属性**/
	public void updateArtice(String content,int bid){
		// A bid of zero or below is ignored, so no row is touched and the database is not opened.
		if(bid>0){
			SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		    // Only feecontent changes; getArticeById later passes this column through
		    // FileUtil.readFromSdCard.
		    String sql="update story_master set feecontent=? where bid=?";
		    Object[] obj={content,bid};
		    db.execSQL(sql, obj);
		    DBHelper.closeAll(db, null);
		}
	}
	
	/**更新bmemo**/
	public void updateArticeBmemo(String bmemo,int bid){
		// Same guard as updateArtice: bid must be positive.
		if(bid>0){
			SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		    String sql="update story_master set bmemo=? where bid=?";
		    Object[] obj={bmemo,bid};
		    db.execSQL(sql, obj);
		    DBHelper.closeAll(db, null);
		}
	}
	/***赞，踩，浏览数*******/
	public void updateVote(String type,int bid){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		String sql="";
		// "1" adds one to good, "2" adds one to bad, and any other type, including null, adds one
		// to viewcount; calling equals on the literal keeps a null type from throwing.
		if("1".equals(type)){
			sql="update story_master set good=good+1 where bid=?";
		}else if("2".equals(type)){
			sql="update story_master set bad=bad+1 where bid=?";
		}else{
			sql="update story_master set viewcount=viewcount+1 where bid=?" ;
		}
		if(!"".equals(sql)){
			Object[] obj={bid};
		    db.execSQL(sql,obj); 
		}
	    DBHelper.closeAll(db, null);
	}
	/*****查询文章根据文章id***/
	public Article getArticeById(int bid)throws Exception{
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// The bid is concatenated into the SQL; if no row matches, the loop never runs and null is
    	// returned, and if several matched, the last row would win.
    	String sql="select * from story_master where bid="+bid;
    	Cursor cursor=db.rawQuery(sql, null);
    	Article art=null;
    	while(cursor.moveToNext()){
    		art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		// bmemo and feecontent are not copied as stored: each column value is passed to
    		// FileUtil.readFromSdCard and its result becomes the article's text.
    		art.setBmemo(FileUtil.getInstance().readFromSdCard(cursor.getString(cursor.getColumnIndex("bmemo"))));
    		art.setContent(FileUtil.getInstance().readFromSdCard(cursor.getString(cursor.getColumnIndex("feecontent"))));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setFee(cursor.getInt(cursor.getColumnIndex("fee")));
    		art.setMagafront(cursor.getInt(cursor.getColumnIndex("magafront")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    	}
    	DBHelper.closeAll(db, cursor);
    	return art;
	}
	
	/******查询后的文章列表******/
	public List<Article> queryArticle(int categoryId){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		// typeCate gives the exact btype string to match, so unlike queryMinArtId this compares
		// the whole btype rather than one flag character.
		String btype=MutualBiz.getInstance(context).typeCate(categoryId);
    	// Articles whose magaId equals the int SharedTools.getInt returns for "manager" and
    	// "magaId" are left out; that id is concatenated while btype is bound as an argument.
    	String sql="select * from story_master"
    	+" where magaId<>"+ SharedTools.getInt(context, "manager", "magaId")+" and btype=? order by adate desc";
    	Cursor cursor=db.rawQuery(sql, new String[]{btype});
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/*****查询后的文章列表---分页******/
	public List<Article> queryArticlePage(int categoryId,int pageNum,int pageSize){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		String btype=MutualBiz.getInstance(context).typeCate(categoryId);
    	String sql="select * from story_master"
    	+" where magaId<>"+ SharedTools.getInt(context, "manager", "magaId")+" and btype=? order by adate desc";
    	// The offset skips whole earlier pages with pageNum 1-based: pageNum 3 and pageSize 10
    	// give "limit 20,10", rows 21 to 30.
    	sql+=" limit "+(pageNum-1)*pageSize+","+pageSize;
    	Cursor cursor=db.rawQuery(sql, new String[]{btype});
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**更新颜色**/
	public void update(int bid,String color){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// The bid is concatenated while the color is bound; String.valueOf turns a null color into
    	// the text "null" instead of a SQL NULL.
    	String sql="update story_master set color=? where bid ="+bid;
    	db.execSQL(sql, new Object[]{String.valueOf(color)});
    	DBHelper.closeAll(db, null);
	}
	
	/**查询动态杂志下的文章--分页**/
	public List<Article> queryDyMaga(int magaID,int pageNum,int pageSize){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		String sql ="";
		Cursor cursor=null;
		// Page 1 has its own rule: if the magazine has any magafront=1 rows, all of them are
		// returned with no limit and pageSize is ignored; otherwise the four newest magafront=0
		// rows are returned.
		if(pageNum==1){
			sql="select * from story_master"
			+" where magaID="+magaID+" and magafront=1 order by magafront desc, adate desc ";
			cursor=db.rawQuery(sql, null);
			// This probe only tests whether a magafront=1 row exists; when one does, sql keeps the
			// magafront=1 query and it is run again below.
			if(!cursor.moveToNext()){
	    		sql="select * from story_master"
	    		+" where magaID="+magaID+" and magafront=0 order by magafront desc, adate desc ";
	    		sql+=" limit 0,4";
	    	}
		 // The probe cursor is closed here because the variable is reassigned to the real query
		 // below.
		 cursor.close();
		}else{
			sql="select * from story_master where magaID="+magaID+" order by magafront desc, adate desc ";
			// Page 2 starts after the rows page 1 showed: every magafront=1 row, or else the first 4.
			cursor=db.rawQuery("select count(*) from story_master where magaID=? and magafront=1", new String[]{String.valueOf(magaID)});
			// With no magafront=1 rows the count is 0, so the offset falls back to the four rows
			// page 1 showed.
			int shown=cursor.moveToNext() && cursor.getInt(0)>0 ? cursor.getInt(0) : 4;
			cursor.close();
			// Example: three front rows, pageSize 10, pageNum 3 give offset (3-2)*10+3 = 13, so
			// rows 14 to 23 of the full ordering are returned.
			sql+=" limit "+((pageNum-2)*pageSize+shown)+","+pageSize;
		}
		// Both branches arrive here with sql set and the earlier cursor closed; this cursor is the
		// one closeAll releases.
		cursor=db.rawQuery(sql, null);
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		// Unlike queryArticle, magafront is copied so callers can tell front rows from the
    		// rest.
    		art.setMagafront(cursor.getInt(cursor.getColumnIndex("magafront")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**
	 * Unpaged form of queryDyMaga: every article of the magazine, ordered by magafront descending,
	 * then newest adate first.
	 */
	public List<Article> queryDyMaga(int magaID){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		String sql="select * from story_master"
		+" where magaID="+magaID+" order by magafront desc, adate desc";
		Cursor cursor=db.rawQuery(sql, null);
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setMagafront(cursor.getInt(cursor.getColumnIndex("magafront")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**清空缓存**/
	public void cacheArtice(){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    // With no where clause this blanks feecontent in every row but leaves the articles and
	    // their other columns in place.
	    String sql="update story_master set feecontent=?";
	    db.execSQL(sql,new Object[]{"" }); 
	    DBHelper.closeAll(db, null);
	}
	
	/**删除全部文章**/
	public void delete(){
	  SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	  // Removes every article row; storyTJ and collection rows pointing at these bids stay, and
	  // the joins in queryDayTJArticle and queryCollection then find nothing for them.
	  String sql = "delete from story_master";
	  db.execSQL(sql);
	  DBHelper.closeAll(db, null);
	 }
	
	/**个数**/
	public int countCate(int categoryId){
		int count=0;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		String btype=MutualBiz.getInstance(context).typeCate(categoryId);
    	// count(*) always yields exactly one row, so the loop sets count once, to 0 when no
    	// article has this btype.
    	String sql="select count(*) as c from  story_master where btype=?";
    	Cursor cursor=db.rawQuery(sql, new String[]{btype});
    	while(cursor.moveToNext()){
    		count=cursor.getInt(cursor.getColumnIndex("c"));
    	}
    	DBHelper.closeAll(db, cursor);
    	return count;
	}
	
	/**最大id**/
	public int maxbid(int categoryId){
		int id=0;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		String btype=MutualBiz.getInstance(context).typeCate(categoryId);
    	// max(bid) also returns one row even when nothing matches, holding NULL in c.
    	String sql="select max(bid) c from story_master where btype=?";
    	Cursor cursor=db.rawQuery(sql, new String[]{btype});
    	while(cursor.moveToNext()){
    		id=cursor.getInt(cursor.getColumnIndex("c"));
    	}
    	DBHelper.closeAll(db, cursor);
    	return id;
	}
	
	/**过滤出本地尚未保存的文章**/
	public List<Article> handleDayTj(List<Article> alist){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		String ids="";
		// Builds the comma list of incoming bids, e.g. "4,9,15", to look them all up in one query.
		for(int i=0;i<alist.size();i++){
			if(!"".equals(ids))ids+=",";
			ids+=alist.get(i).getBid();
		}
		// stored[i] marks whether the i-th input article already has a row; Java starts every
		// entry as false.
		boolean[] stored=new boolean[alist.size()];
		String sql="select bid from story_master where bid in ("+ids+")";
    	Cursor cursor=db.rawQuery(sql, null);
    	while(cursor.moveToNext()){
    		int bid=cursor.getInt(cursor.getColumnIndex("bid"));
    		// Each returned bid is compared with every input article, so duplicates in alist are
    		// all marked.
    		for(int i=0;i<alist.size();i++){
    			if(bid==alist.get(i).getBid()){
    				stored[i]=true;
    			}
    		}
    	}
    	// Keeps the input order and returns only the articles with no local row.
    	for(int i=0;i<stored.length;i++){
    		if(!stored[i]){
    			list.add(alist.get(i));
    		}
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**查询每日推荐**/
	public List<Article> queryDayTJArticle(int pageNum){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		// Page size is fixed at six: pageNum 2 gives "limit 6,6", the 7th to 12th picks; the inner
		// join drops storyTJ entries whose bid has no article row.
		String sql="select a.tjdate,b.* from storyTJ a,story_master b where a.bid=b.bid order by adate desc limit "+(pageNum-1)*6+",6";
    	Cursor cursor=db.rawQuery(sql, null);
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setMagafront(cursor.getInt(cursor.getColumnIndex("magafront")));
    		// tjdate is the only column read from storyTJ.
    		art.setTjdate(cursor.getString(cursor.getColumnIndex("tjdate")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**查询每日推荐**/
	public List<Article> queryDayTJArticle(){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
		List<Article> list=new ArrayList<Article>();
		// Same join and order as the paged form, with no limit.
		String sql="select a.tjdate,b.* from storyTJ a,story_master b where a.bid=b.bid order by adate desc ";
    	Cursor cursor=db.rawQuery(sql, null);
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		art.setSmemo(cursor.getString(cursor.getColumnIndex("smemo")));
    		art.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setPic(cursor.getString(cursor.getColumnIndex("bpic")));
    		art.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
    		art.setMagaId(cursor.getInt(cursor.getColumnIndex("magaID")));
    		art.setColor(cursor.getString(cursor.getColumnIndex("color")));
    		art.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
    		art.setGood(cursor.getInt(cursor.getColumnIndex("good")));
    		art.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
    		art.setMagafront(cursor.getInt(cursor.getColumnIndex("magafront")));
    		art.setTjdate(cursor.getString(cursor.getColumnIndex("tjdate")));
    		art.setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
    		list.add(art);
    	}
    	
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**
	 * 保存每日推荐
	 */
	public void saveDayTJArtice(Article art){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    String sql ="insert into storyTJ(bid,tjdate) values(?,?)";
	    Object[] obj=null;
	    if(art!=null){
	    	// The tjdate stored is the string Util.getDate returns for the pattern "yyyy-MM-dd".
	    	obj=new Object[]{art.getBid(),Util.getDate("yyyy-MM-dd")};
	    }
	    db.execSQL(sql,obj); 
	    DBHelper.closeAll(db, null);
	}
	
	/**删除每日推荐**/
	public void deleteDayTJ(){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    // Clears every daily pick but leaves the articles in story_master.
	    String sql = "delete from storyTJ";
	    db.execSQL(sql);
	    DBHelper.closeAll(db, null);
	}
	
	/******保存我的收藏****/
	public void saveCollection(String userId,int bid){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    String sql ="insert into collection(userID,bid,adate) values(?,?,?)";
	    // collection rows are keyed by userID; saveCollectionJH below writes the same shape to
	    // collectionJh keyed by userKey, and the two tables are read and deleted separately.
	    Object[] obj=new Object[]{userId,bid,Util.getDate("")};
	    db.execSQL(sql,obj); 
	    DBHelper.closeAll(db, null);
	}
	public void saveCollectionJH(String userKey,int bid){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    String sql ="insert into collectionJh(userKey,bid,adate) values(?,?,?)";
	    Object[] obj=new Object[]{userKey,bid,Util.getDate("")};
	    db.execSQL(sql,obj); 
	    DBHelper.closeAll(db, null);
	}
	/****删除收藏*****/
	public void delCollection(String userId,int bid){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    // The user id is bound while bid is concatenated; String.valueOf turns a null userId into
	    // "null".
	    String sql = "delete from collection where userID=? and bid="+bid;
	    db.execSQL(sql, new Object[]{String.valueOf(userId)});
	    DBHelper.closeAll(db, null);
	}
	/**
	 * Same delete as delCollection, over collectionJh matching userKey.
	 */
	public void delCollectionJh(String userKey,int bid){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    String sql = "delete from collectionJh where userKey=? and bid="+bid;
	    db.execSQL(sql, new Object[]{String.valueOf(userKey)});
	    DBHelper.closeAll(db, null);
	}
	/***清空收藏****/
	public void delCollection(String userId){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
	    // Removes every favourite of this user in collection only; collectionJh is untouched.
	    String sql = "delete from collection where userID=?";
	    db.execSQL(sql, new Object[]{String.valueOf(userId)});
	    DBHelper.closeAll(db, null);
	}
	/****是否已收藏****/
	public boolean isInCollection(String userId,int bid){
		boolean validate=false;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	String sql="select * from collection  where userID=? and bid="+bid;
    	Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(userId)});
    	// One matching row is enough; the cursor is not read further.
    	if(cursor.moveToNext()){
    		validate=true;
    	}
    	DBHelper.closeAll(db, cursor);
    	return validate;
	}
	/**
	 * Same check as isInCollection, over collectionJh and userKey.
	 */
	public boolean isInCollectionJH(String userKey,int bid){
		boolean validate=false;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	String sql="select * from collectionJh  where userKey=? and bid="+bid;
    	Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(userKey)});
    	if(cursor.moveToNext()){
    		validate=true;
    	}
    	DBHelper.closeAll(db, cursor);
    	return validate;
	}
	
	/*****查询收藏文集合**/
	public List<Article> queryCollection(String userId){
		List<Article> list=new ArrayList<Article>();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	// Favourites are ordered by the collection row's id, highest first, and only bid, btype
    	// and btitle are filled; favourites whose article is missing from story_master are dropped
    	// by the join.
    	String sql="select a.* from story_master a,collection b where a.bid=b.bid and b.userID=? order by b.id desc";
    	Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(userId)});
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
	
	/**
	 * Same as queryCollection but over collectionJh and userKey.
	 */
	public List<Article> queryCollectionJh(String userKey){
		List<Article> list=new ArrayList<Article>();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(context);
    	String sql="select a.* from story_master a,collectionJh b where a.bid=b.bid and b.userKey=? order by b.id desc";
    	Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(userKey)});
    	while(cursor.moveToNext()){
    		Article art=new Article();
    		art.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
    		art.setBtype(cursor.getString(cursor.getColumnIndex("btype")));
    		art.setTitle(cursor.getString(cursor.getColumnIndex("btitle")));
    		list.add(art);
    	}
    	DBHelper.closeAll(db, cursor);
    	return list;
	}
}
