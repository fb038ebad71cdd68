package com.zenrelio.keyboard.mostused;

import androidx.room.b.f;
import androidx.room.g;

import java.util.HashMap;
import java.util.HashSet;

public final class MostUsedStickersDatabase_Impl extends MostUsedStickersDatabase {
  private volatile MostUsedStickerDao _mostUsedStickerDao;

  @Override
  protected androidx.i.a.c b(androidx.room.a_2 config) {
    final androidx.room.k _openCallback = new androidx.room.k(config, new androidx.room.k.a_2(1) {
      @Override
      public void b(androidx.i.a.b _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `MostUsedSticker` (`stickerId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `numUsed` INTEGER NOT NULL, `lastUsedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bfab8c1f131b9aa702802a988496b745\")");
      }

      @Override
      public void a(androidx.i.a.b _db) {
        _db.c("DROP TABLE IF EXISTS `MostUsedSticker`");
      }

      @Override
      protected void d(androidx.i.a.b _db) {
        if (MostUsedStickersDatabase_Impl.this.c_3 != null) {
          final int _size = MostUsedStickersDatabase_Impl.this.c_3.size();
          for (int _i = 0; _i < _size; _i++) {
            MostUsedStickersDatabase_Impl.this.c_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(androidx.i.a.b _db) {
        MostUsedStickersDatabase_Impl.this.a = _db;
        MostUsedStickersDatabase_Impl.this.a(_db);
        if (MostUsedStickersDatabase_Impl.this.c_3 != null) {
          final int _size = MostUsedStickersDatabase_Impl.this.c_3.size();
          for (int _i = 0; _i < _size; _i++) {
            MostUsedStickersDatabase_Impl.this.c_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(androidx.i.a.b _db) {
        final HashMap<String, f.a_2> _columnsMostUsedSticker = new HashMap<String, f.a_2>(4);
        _columnsMostUsedSticker.put("stickerId", new f.a_2("stickerId", "INTEGER", true, 1));
        _columnsMostUsedSticker.put("categoryId", new f.a_2("categoryId", "INTEGER", true, 0));
        _columnsMostUsedSticker.put("numUsed", new f.a_2("numUsed", "INTEGER", true, 0));
        _columnsMostUsedSticker.put("lastUsedTimestamp", new f.a_2("lastUsedTimestamp", "INTEGER", true, 0));
        final HashSet<f.b> _foreignKeysMostUsedSticker = new HashSet<f.b>(0);
        final HashSet<f.d> _indicesMostUsedSticker = new HashSet<f.d>(0);
        final f _infoMostUsedSticker = new f("MostUsedSticker", _columnsMostUsedSticker, _foreignKeysMostUsedSticker, _indicesMostUsedSticker);
        final f _existingMostUsedSticker = f.a(_db, "MostUsedSticker");
        if (!_infoMostUsedSticker.equals(_existingMostUsedSticker)) {
          throw new IllegalStateException("Migration didn't properly handle MostUsedSticker(com.zenrelio.keyboard.mostused.MostUsedSticker).\n"
                  + " Expected:\n" + _infoMostUsedSticker + "\n"
                  + " Found:\n" + _existingMostUsedSticker);
        }
      }
    }, "bfab8c1f131b9aa702802a988496b745", "c23ea6e8855b65ce91e96a1bf75099c2");
    final androidx.i.a.c.b _sqliteConfig = androidx.i.a.c.b.a(config.b).a(config.c).a(_openCallback).a();
    final androidx.i.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g c() {
    return new g(this, "MostUsedSticker");
  }

  @Override
  public MostUsedStickerDao stickerDao() {
    if (_mostUsedStickerDao != null) {
      return _mostUsedStickerDao;
    } else {
      synchronized(this) {
        if(_mostUsedStickerDao == null) {
          _mostUsedStickerDao = new MostUsedStickerDaoImpl(this);
        }
        return _mostUsedStickerDao;
      }
    }
  }
}
