/*
 * Singleton map of key–tag records guarded by the entries lock. formatKey builds each record's key
 * from a fixed prefix, the trimmed lower-cased key and two 0/1 flags. setKey stores
 * caller-supplied tags, and resolveKey creates a random id on first request. Records whose second
 * flag is set are also saved through Refresher, and loadPersisted and reload read back whatever
 * Refresher holds under the prefix. toJson serializes every current record.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class TagStore
{
    public static synchronized TagStore getInstance()
    {
        if (instance == null)
            instance = new TagStore();
        return instance;
    }

    public void setKey( String key, String tag, boolean active )
    {
        if (StringUtils.isEmpty( key ))
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return;
        }

        // Keys are normalized, so " User " and "user" share one record.
        key = key.trim().toLowerCase();
        synchronized (entries)
        {
            // setKey always passes true as the first flag and resolveKey passes false, so the two
            // methods never share records.
            String fullKey = formatKey( key, true, active );
            if (StringUtils.isEmpty( tag ))
                entries.remove( fullKey );
            else
                entries.put( fullKey, new SessionRecord( key, tag, true, active ) );

            // An empty tag removes the record from the map, yet when active is true the empty tag
            // is still passed to Refresher.save.
            if (active)
                Refresher.save( fullKey, tag );
        }
    }

    public String resolveKey( String key, boolean append )
    {
        if (StringUtils.isEmpty( key ))
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return null;
        }

        key = key.trim().toLowerCase();
        synchronized (entries)
        {
            String fullKey = formatKey( key, false, append );
            // An id is created once per full key, so repeated calls return the same value until
            // reload clears the map.
            if (!entries.containsKey( fullKey ))
            {
                // The random UUID string has every occurrence of a string from
                // AppseeBackgroundUploader.g removed.
                String id = UUID.randomUUID().toString().replace( AppseeBackgroundUploader.g( "" ), "" );
                entries.put( fullKey, new SessionRecord( key, id, false, append ) );
                if (append)
                    Refresher.save( fullKey, id );
            }

            return entries.get( fullKey ).getPath();
        }
    }

    public static SessionRecord parseEntry( String key )
    {
        SessionRecord entry = new SessionRecord();

        // Skips the prefix and the one character after it. The rest is split at the last
        // separator, and the part before it becomes the name.
        String properties = key.substring( "Appsee_3p".length() + 1 );
        int sep = properties.lastIndexOf( AppseeBackgroundUploader.g( "" ) );
        entry.setName( properties.substring( 0, sep ) );
        properties = properties.substring( sep + 1 );

        // After the separator, the characters at index 1 and 3 are read as flags. Only '1' gives
        // true.
        entry.setActive( properties.charAt( 1 ) == '1' );
        entry.setPaused( properties.charAt( 3 ) == '1' );
        return entry;
    }

    private JSONArray buildJsonArray( boolean includePaused ) throws JSONException
    {
        synchronized (entries)
        {
            JSONArray tags = new JSONArray();
            for (SessionRecord entry : entries.values())
                tags.put( entry.toJson() );
            return tags;
        }
    }

    private TagStore()
    {
        super();
    }

    public static String formatKey( String key, boolean active, boolean paused )
    {
        // The flags follow the prefix and key as the integers 1 or 0, in the order active then
        // paused.
        return String.format( AppseeBackgroundUploader.g( "" ), "Appsee_3p", key, active ? 1 : 0, paused ? 1 : 0 );
    }

    public JSONArray toJson() throws JSONException
    {
        return buildJsonArray( true );
    }

    public void reload()
    {
        synchronized (entries)
        {
            // Clearing and loading happen under one lock hold; the nested lock in loadPersisted is
            // reentrant. Other threads therefore never see the map empty partway through.
            entries.clear();
            loadPersisted();
        }
    }

    public void loadPersisted()
    {
        synchronized (entries)
        {
            // putAll replaces records with matching keys and keeps the rest. Without a prior
            // clear, records held only in memory survive.
            entries.putAll( Refresher.load( "Appsee_3p" ) );
        }
    }


    private HashMap<String, SessionRecord> entries = new HashMap<String, SessionRecord>();
    private static TagStore instance = null;
}
