package cn.com.calrera.icar.content;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.com.calrera.icar.db.CarBrandDB;

/**
 * Provides access to the car brand database.
 * This class implements the Search Suggestions interface by providing results
 * for brand queries and suggestions.
 */
public class SearchBrandProvider extends ContentProvider {
	String TAG = "SearchBrandProvider";
    public static String AUTHORITY = "cn.com.calrera.icar.content.SearchBrandProvider";
    /**
     * Paths under "carbrand" pick the query type: the bare path searches, "/all" lists every
     * brand, and "/<number>" fetches one brand.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "carbrand");
    
    private static final int SEARCH_BRANDS = 0;
    private static final int GET_BRAND = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int SHOW_ALL = 4;
    
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    private CarBrandDB mDb;

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of brands.
     */
    public static final String BRANDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.icar.android.searchablebrand";
    
    /**
     * The MIME type of {@link #CONTENT_URI} providing a single brand.
     */
    public static final String BRAND_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.icar.android.searchablebrand";

    /**
     * Builds up a UriMatcher for search suggestion and brand queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get searchables
        matcher.addURI(AUTHORITY, "carbrand", SEARCH_BRANDS);
        // "all" is a literal segment and "#" matches digits only, so these two patterns never
        // match the same URI.
        matcher.addURI(AUTHORITY, "carbrand"+"/all", SHOW_ALL);
        // to get a single brand
        matcher.addURI(AUTHORITY, "carbrand" + "/#", GET_BRAND);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // Suggestion URIs match with or without a trailing segment. In both cases the query text
        // is read from selectionArgs[0], not from the path.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mDb = new CarBrandDB(getContext());
        return true;
    }

    /**
     * Handles brand searches and suggestion queries from the Search Manager.
     * When requesting a specific brand, the uri alone is required.
     * When searching for matches, the selectionArgs argument must carry
     * the search query as the first element.
     * All other arguments are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Use the UriMatcher to see what kind of query we have and format the db query accordingly
        Cursor c;
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Both search types need selectionArgs with at least one element. Null throws
                // IllegalArgumentException, and an empty array fails when element 0 is read.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                c = getSuggestions(selectionArgs[0]);
                break;
            case SEARCH_BRANDS:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                c = search(selectionArgs[0]);
                break;
            case GET_BRAND:
                c = getBrand(uri);
                break;
            case SHOW_ALL:
            	c = showAll();
            	break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return c;
    }

    private Cursor getSuggestions(String query) {
    	// toUpperCase() uses the device's default locale.
    	String result = query.toUpperCase();
    	// SUGGEST_COLUMN_INTENT_DATA_ID lets the search framework attach a row's id to the intent
    	// sent when the user picks a suggestion.
    	String[] columns = new String[] {
                BaseColumns._ID,
                "brand_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
    	return mDb.getBrandMatches(result, columns);
    }

    private Cursor search(String query) {
    	String result = query.toUpperCase();
    	String[] columns = new String[] {
                BaseColumns._ID,
            	"brand_id",
            	SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2};
    	return mDb.getBrandMatchesByName(result, columns);
    }
    
    private Cursor showAll(){
    	String[] columns = new String[]{
    			BaseColumns._ID,
    			"brand_id",
    			SearchManager.SUGGEST_COLUMN_TEXT_1,
    			SearchManager.SUGGEST_COLUMN_TEXT_2
    	};
    	
    	
    	return mDb.getAllBrands(columns);
    }

    private Cursor getBrand(Uri uri) {
        // This is the digit segment matched by "/#", passed to the database as a string.
        String rowId = uri.getLastPathSegment();
        String []columns = new String[]{
        		"brand_id",
        		SearchManager.SUGGEST_COLUMN_TEXT_1,
        		SearchManager.SUGGEST_COLUMN_TEXT_2
        };
        return mDb.getBrand(rowId, columns);
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_BRANDS:
            case SHOW_ALL:
                return BRANDS_MIME_TYPE;
            case GET_BRAND:
                return BRAND_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * The provider is read-only: insert, delete and update always throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
