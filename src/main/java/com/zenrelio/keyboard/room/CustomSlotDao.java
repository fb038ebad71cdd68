/*
 * Data access contract for saved keyboard slot themes: an observable list, plus insert and delete.
 */
package com.zenrelio.keyboard.room;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface CustomSlotDao {

    /**
     * Observers are refreshed whenever the CustomSlotModel table changes.
     */
    LiveData<List<CustomSlotModel>> getAllCustomSlots();

    void insert(CustomSlotModel slot);

    void delete(CustomSlotModel slot);
}
