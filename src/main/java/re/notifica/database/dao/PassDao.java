package re.notifica.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import re.notifica.database.entity.PassEntity;

/**
 * The wallet: passes keyed on their serial number.
 */
public interface PassDao {
    long insert(PassEntity pass);

    int update(PassEntity pass);

    int delete(PassEntity pass);

    int deleteAll();

    List<PassEntity> getPasses();

    LiveData<List<PassEntity>> getLivePasses();
}
