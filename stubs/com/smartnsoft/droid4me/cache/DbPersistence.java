// Stand-in for the droid4me framework's SQLite persistence (com.smartnsoft.droid4me.cache), written from the app's callers.
package com.smartnsoft.droid4me.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smartnsoft.droid4me.bo.Business;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * A {@link Persistence} in a SQLite table: instance {@code i} uses the table {@code TABLE_NAMES[i]} of the database file
 * {@code CACHE_DIRECTORY_PATHS[i]/FILE_NAMES[i]}. Instances whose file is the same share one database connection.
 */
public class DbPersistence
    extends Persistence
{

  private static final Logger log = LoggerFactory.getInstance(DbPersistence.class);

  public static String[] FILE_NAMES;

  public static String[] TABLE_NAMES;

  private static final Map<String, SQLiteDatabase> databases = new HashMap<>();

  private final SQLiteDatabase database;

  private final String tableName;

  public DbPersistence(String storageDirectoryPath, int instanceIndex)
  {
    super(storageDirectoryPath, instanceIndex);
    final File directory = new File(storageDirectoryPath);
    directory.mkdirs();
    final String filePath = new File(directory, FILE_NAMES[instanceIndex]).getAbsolutePath();
    synchronized (databases)
    {
      SQLiteDatabase sharedDatabase = databases.get(filePath);
      if (sharedDatabase == null)
      {
        sharedDatabase = SQLiteDatabase.openOrCreateDatabase(filePath, null);
        databases.put(filePath, sharedDatabase);
      }
      database = sharedDatabase;
    }
    tableName = "\"" + TABLE_NAMES[instanceIndex] + "\"";
    database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (uri TEXT PRIMARY KEY, timestamp INTEGER NOT NULL, data BLOB NOT NULL)");
  }

  @Override
  public Business.InputAtom extractInputStream(String uri)
      throws IOException
  {
    try (Cursor cursor = database.rawQuery("SELECT timestamp, data FROM " + tableName + " WHERE uri = ?", new String[] { uri }))
    {
      if (cursor.moveToFirst() == false)
      {
        return null;
      }
      return new Business.InputAtom(new Date(cursor.getLong(0)), new ByteArrayInputStream(cursor.getBlob(1)));
    }
  }

  @Override
  public Business.InputAtom flushInputStream(String uri, Business.InputAtom inputAtom)
  {
    final byte[] bytes;
    try (InputStream inputStream = inputAtom.inputStream)
    {
      final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      final byte[] buffer = new byte[8192];
      int count;
      while ((count = inputStream.read(buffer)) != -1)
      {
        outputStream.write(buffer, 0, count);
      }
      bytes = outputStream.toByteArray();
    }
    catch (IOException exception)
    {
      if (log.isWarnEnabled())
      {
        log.warn("Cannot read the stream to store under the URI '" + uri + "'", exception);
      }
      return null;
    }
    final ContentValues values = new ContentValues();
    values.put("uri", uri);
    values.put("timestamp", inputAtom.timestamp.getTime());
    values.put("data", bytes);
    database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return new Business.InputAtom(inputAtom.timestamp, new ByteArrayInputStream(bytes));
  }

}
