package ir.at.mapm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Reads and writes the customeloc table through the handle held by LocationDatabase. Failures are
 * shown as a long toast and are not rethrown.
 */
public final class CustomLocationDb {
	
	private String tag;
    private SQLiteDatabase database;
    
    Context context;
    
    /**
     * This is a single entry holding a comma-joined list, passed to the query as one column
     * expression.
     */
    static String[] columns = { "name,latitude,longitude,zoom,id" };
   
    

    public CustomLocationDb(Context context) {
        
    	tag = "DataBaseAdapter";
    	
    	this.context = context;
    	
    	// Takes the shared handle as it is at construction, so it must already be open then.
    	database = LocationDatabase.database;
    	
    }
    
    /**
     * Returns at most the 100 rows with the highest ids, highest first. An empty table or a query
     * error gives an empty list.
     */
    public ArrayList getAll(){
    	final ArrayList rs = new ArrayList();
    
    	try{
    		    		
    		Cursor cur = null;
    		
            cur = database.query("customeloc",columns, null, null,
                    null , null,  " id DESC ", "100");
            // moveToFirst is false for an empty result, so the loop body never runs in that case.
            if (cur.moveToFirst()) {
                do {
                	MapEntry r= new MapEntry();
                	r = new MapEntry();
                	
                
                	  r.name = cur.getString(cur.getColumnIndex("name"));
                      r.latitude = cur.getInt(cur.getColumnIndex("latitude"));
                      r.longitude = cur.getInt(cur.getColumnIndex("longitude"));
                      r.zoom = cur.getInt(cur.getColumnIndex("zoom"));
                      r.id = cur.getInt(cur.getColumnIndex("id"));
                     rs.add(r);
                    
                    
                } while (cur.moveToNext());
            }
            cur.close();
    		
    	}catch(final Exception t){
    		Toast.makeText(this.context,t.toString(),Toast.LENGTH_LONG).show();        	
    	}
    	return rs;
    }
    
    
    /**
     * Deleting an id that is absent changes nothing and raises no error.
     */
    public void deleteById(int id){
    	try{
    		 String sql="delete from customeloc where id= '" + id + "'";
             database.execSQL(sql);
    		
    		
    	}catch(final Exception t){
    		Toast.makeText(this.context,t.toString(),Toast.LENGTH_LONG).show();
        	
    	}
    	
    }
    
    /**
     * Values are bound as arguments, so names containing quotes are stored unchanged. The id
     * column is not supplied here.
     */
    public void insert(String name,int latitude,int longitude,int zoom)
    {
    	try
       {
      
         
             String Fields= "?, ?, ?, ?" ;
             String sql="insert into customeloc (name , latitude,longitude , zoom) values ("+Fields+")";
          database.execSQL(sql, new Object[] { name, latitude, longitude, zoom });
       }catch(final Exception t)
       {
        Toast.makeText(this.context,t.toString(),Toast.LENGTH_LONG).show();
       }
    }
    

}
