/*
 * Holds the store catalogue for the main screens and exposes it through LiveData fields that the
 * views observe. The constructor starts two loads. The idioms load fills searchMap and
 * searchIndexLive for search. The catalogue load from StoreRepository stores the theme, wallpaper
 * and sticker packs, publishes them and builds the home sections. The home and trending getters
 * retry the catalogue while themePacks is still null. Item lookups post a match to a shared
 * LiveData and return it, or return null. Custom slot changes go straight to the ThemeRepository
 * singleton.
 */
package com.zenrelio.keyboard.app.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.data.StoreRepository;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSection;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.mostused.MostUsedSticker;
import com.zenrelio.keyboard.mostused.MostUsedStickerManager;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.room.ThemeRepository;
import com.zenrelio.keyboard.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MainViewModel extends AndroidViewModel {


    /**
     * Receives the same sticker list as stickerSections; the computed home sections go to
     * mostUsedPacks instead.
     */
    public MutableLiveData<List<StoreSectionDetails>> homePacks;




    public MutableLiveData<List<StoreSection>> stickerCatalog;



    public MutableLiveData<List<StoreSectionDetails>> trendingPacks;

    public MutableLiveData<List<StoreSectionDetails>> stickerSections;


    public MutableLiveData<HashMap<String, List<String>>> searchIndexLive;


    private ThemeRepository database;

    public MutableLiveData<List<String>> searchResults;

    /**
     * Keeps the first index the idioms loader delivers; it stays null until then, and filterByKey
     * and searchText read it.
     */
    private HashMap<String, List<String>> searchMap ;


    public MutableLiveData<List<StoreItem>> packItems;



    public MutableLiveData<StoreItem> themeItem;


    public MutableLiveData<StoreItem> stickerItem;


    public MutableLiveData<StoreItem> wallpaperItem;


    /**
     * Posted by buildHomePacks: a most-used row first, then featured theme sections and wallpaper
     * sections.
     */
    public MutableLiveData<List<StoreSectionDetails>> mostUsedPacks;




    public List<StoreSectionDetails> themePacks, wallpaperPacks;
    private List<StoreSection> stickerPacks;
    /**
     * Theme id requested before the catalogue arrived; the catalogue callback looks it up again.
     */
    private Integer pendingThemeId;
    /**
     * True while a catalogue request is outstanding, so repeated getter calls do not start
     * parallel requests.
     */
    private boolean catalogLoading;

    public MainViewModel(Application application) {

        super(application);
        homePacks = new MutableLiveData<>();
        stickerCatalog = new MutableLiveData<>();
        trendingPacks = new MutableLiveData<>();
        stickerSections = new MutableLiveData<>();
        searchIndexLive = new MutableLiveData<>();
        searchResults = new MutableLiveData<>();
        packItems = new MutableLiveData<>();
        themeItem = new MutableLiveData<>();
        stickerItem = new MutableLiveData<>();
        wallpaperItem = new MutableLiveData<>();
        mostUsedPacks = new MutableLiveData<>();
        database = ThemeRepository.getInstance(application);
        // Read once here and kept for the life of the view model; exposed through
        // getDatabaseItems.
        databaseItems = database.getThemes();

        try{
            IdiomsRepository.getOrCreate(application).loadIdioms(new IdiomsRepository.IdiomsListener() {
                @Override
                public void onIdiomsLoaded(HashMap<String, List<String>> searchIndex) {
                    // Only the first index is kept in searchMap, while every delivery is published
                    // with postValue, which may be called from any thread.
                    if (searchMap == null)
                        searchMap = searchIndex;
                    searchIndexLive.postValue(searchIndex);


                }
            });
        }catch (Exception e){

        }

        loadCatalog();



    }

    /** Asks the back end for the store catalogue; again on a refresh after a load that did not reach it. */
    private void loadCatalog() {
        // The flag is cleared in the callback whatever the result, so the next getter call can
        // retry after a failed load.
        if (catalogLoading) return;
        catalogLoading = true;
        StoreRepository.getInstance().loadCatalog((themes, wallpapers, stickers) -> {
            catalogLoading = false;
            // With an empty theme or wallpaper list nothing is stored, so themePacks stays null
            // and getHomePacks or getTrendingPacks will request again.
            if (themes.isEmpty() || wallpapers.isEmpty()) return; // back end not reached
            themePacks = themes;
            wallpaperPacks = wallpapers;
            stickerPacks = new ArrayList<StoreSection>(stickers);
            // These are setValue calls, so this callback has to run on the main thread.
            stickerCatalog.setValue(stickerPacks);
            stickerSections.setValue(stickers);
            homePacks.setValue(stickers);
            trendingPacks.setValue(themes);
            buildHomePacks(themePacks, wallpaperPacks);
            // If a theme was requested early and is missing from the loaded catalogue, observers
            // receive null instead of waiting; when it is found, findThemeItem has already posted
            // the item.
            if (pendingThemeId != null && findThemeItem(pendingThemeId) == null) themeItem.setValue(null);
        });
    }

    private final LiveData<List<CustomSlotModel>> databaseItems;

    public LiveData<List<CustomSlotModel>> getDatabaseItems() {
        return databaseItems;
    }

    /**
     * Builds the home sections and posts them to mostUsedPacks; returns null without posting when
     * either list is null.
     */
    public MutableLiveData<List<StoreSectionDetails>> buildHomePacks(List<StoreSectionDetails> themePacks, List<StoreSectionDetails> wallpaperPacks){

        if(themePacks==null)return null;
        if(wallpaperPacks==null)return null;

        List<StoreSectionDetails> resultPacks = new ArrayList<>();


        List<MostUsedSticker> mostUsedStickers = MostUsedStickerManager.getInstance(RedrawApplication.getContext()).getMostUsed();
        List<StoreItem> mostUsedItems = new ArrayList<>();
        // For each most-used sticker, the first visible or active theme pack whose count equals
        // the sticker's categoryId is searched for a matching itemId; the pack loop stops at that
        // pack whether or not an item matched.
        for (MostUsedSticker sticker: mostUsedStickers
             ) {
            for (StoreSectionDetails pack: themePacks){
                if(AppUtils.isVisibleOrActive(pack.link) && sticker.categoryId == pack.count){
                    for (StoreItem item: pack.items
                         ) {
                        if(sticker.stickerId == item.itemId){
                            mostUsedItems.add(item);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // The most-used row holds at most five items.
        if(mostUsedItems.size() > 5)
            mostUsedItems = mostUsedItems.subList(0,5);

        int remainderItems = 5 - mostUsedItems.size();
        // The cap lets the random loop end: with two items already chosen and only two other
        // distinct ids across all theme packs, remainder drops from 3 to 2 and the loop stops
        // after adding both.
        remainderItems = Math.min(remainderItems, countRemainingItems(themePacks, mostUsedItems));

        if(remainderItems > 0){
            Random random = new Random();
            while (remainderItems > 0){
                int randomPack = random.nextInt(themePacks.size());
                StoreSectionDetails pack = themePacks.get(randomPack);
                // Empty packs are skipped by drawing again; the cap guarantees an unused id exists
                // whenever remainder is positive, and with no theme packs the count is zero, so
                // nextInt is never called with zero.
                if (pack.items.isEmpty()) continue;

                // Generate a valid random index within the bounds of the list
                int randomElementIndex = random.nextInt(pack.items.size());
                StoreItem themeItem = pack.items.get(randomElementIndex);
                // Only an id not already in the row lowers the remainder, so drawing the same item
                // twice just loops again.
                boolean isContained = false;
                for (StoreItem item: mostUsedItems
                     ) {
                    if(item.itemId == themeItem.itemId){
                        isContained = true;
                        break;
                    }
                }
                if(!isContained) {
                    mostUsedItems.add(themeItem);
                    remainderItems --;
                }
            }
        }
        // This row is always the first section and has an empty title.
        resultPacks.add(new StoreSectionDetails(mostUsedItems,""));

        for (StoreSectionDetails pack: themePacks
        ) {
            // Each theme pack whose subtitle is "Featured" becomes a section of its leading items:
            // a pack of 35 items gives 20, and a pack of 8 gives all 8.
            if(pack.subtitle.equals("Featured")) {
                List<StoreItem> packItems = new ArrayList<>();
                int numItemsToSelect = Math.min(pack.items.size(), 20); // Select up to 20 items

                for (int i = 0; i < numItemsToSelect; i++) {
                    packItems.add(pack.items.get(i));
                }
                resultPacks.add(new StoreSectionDetails(packItems, pack.title));
            }

        }

        // The most-used row is always present, so this runs when no featured pack exists; it adds
        // one whole theme pack, the second if there are at least two, otherwise the first.
        if(resultPacks.size()<2){
            if(resultPacks.size()==0){
                resultPacks.add(new StoreSectionDetails(themePacks.get(0).items, themePacks.get(0).title));
            }
            int fallbackIdx = Math.min(1, themePacks.size() - 1);
            resultPacks.add(new StoreSectionDetails(themePacks.get(fallbackIdx).items, themePacks.get(fallbackIdx).title));
        }
        for (StoreSectionDetails pack: wallpaperPacks
        ) {
            // Only the leading run of "Partner Channel" wallpaper packs is used, because the loop
            // stops at the first pack with another title.
            if(pack.title.equals("Partner Channel")) {
                List<StoreItem> packItems = new ArrayList<>();
                int numItemsToSelect = Math.min(pack.items.size(), 20); // Select up to 20 items

                for (int i = 0; i < numItemsToSelect; i++) {
                    packItems.add(pack.items.get(i));
                }
                resultPacks.add(new StoreSectionDetails(packItems, pack.title));
            }else break;

        }

        // Exactly two sections here means no partner pack was added, so the first wallpaper pack
        // is appended whole.
        if(resultPacks.size()==2){
            resultPacks.add(new StoreSectionDetails(wallpaperPacks.get(0).items, wallpaperPacks.get(0).title));
        }

        mostUsedPacks.postValue(resultPacks);



        return mostUsedPacks;
    }

    /**
     * Counts the distinct item ids across all packs that are not among the chosen items; an id
     * that appears in several packs counts once.
     */
    private static int countRemainingItems(List<StoreSectionDetails> packs, List<StoreItem> chosen) {
        Set<Integer> ids = new HashSet<>();
        for (StoreSectionDetails pack : packs)
            for (StoreItem item : pack.items) ids.add(item.itemId);
        for (StoreItem item : chosen) ids.remove(item.itemId);
        return ids.size();
    }

    public MutableLiveData<List<StoreSectionDetails>> getHomePacks(){
        // Retries only while themePacks is null, so a loaded catalogue is not requested again.
        if (themePacks == null) loadCatalog(); // the Stickers tab's retry or refresh
        return homePacks;
    }


    public MutableLiveData<List<StoreSection>> getStickerCatalog(){
        return stickerCatalog;
    }


    public MutableLiveData<List<StoreSectionDetails>> getTrendingPacks(){
        if (themePacks == null) loadCatalog(); // the Themes tab asks on each load
        return trendingPacks;
    }

    public MutableLiveData<List<StoreSectionDetails>> getStickerSections(){
        return stickerSections;
    }


    public MutableLiveData<HashMap<String, List<String>>> getSearchIndexLive(){
        return searchIndexLive;
    }

    public MutableLiveData<List<String>> getSearchResults(){
        return searchResults;
    }

    /**
     * packIdx indexes themePacks directly, so the catalogue must be loaded and the index must be
     * below the pack count.
     */
    public MutableLiveData<List<StoreItem>> loadPackItems(int packIdx){
        packItems.postValue(themePacks.get(packIdx).items);
        return packItems;
    }

    public void filterByKey(String key){
        // Publishes the list stored under key, or null when the key is absent.
        searchResults.setValue(searchMap.get(key));
    }
    /**
     * Collects, in order of first appearance, each distinct string that contains the token,
     * ignoring case; for example, "hap" adds "Happy" once even when it appears in several lists.
     */
    public void searchText(String token){
        List<String> filteredItems = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : searchMap.entrySet()) {
            List<String> entryList = entry.getValue();
            for (String item : entryList) {
                if (item.toLowerCase().contains(token.toLowerCase()) && !filteredItems.contains(item)) { // the first list holds them all
                    filteredItems.add(item);
                }
            }
        }
        // Fall back to the first list when nothing matches
        if (filteredItems.isEmpty()){
            // With no match, the list of whichever entry the map's iterator yields first is
            // published as it is.
            Map.Entry<String, List<String>> entry =  searchMap.entrySet().iterator().next();
            filteredItems = entry.getValue();
        }


        searchResults.setValue(filteredItems);



    }

    public void updateEntry(CustomSlotModel slotModel) {
        database.insert(slotModel);
    }

    public void deleteEntry(CustomSlotModel slotModel) {
        database.delete(slotModel);
    }


    /**
     * When the id is found, posts the item and returns themeItem; otherwise returns null. Before
     * the catalogue loads, it only records the id and returns themeItem without posting anything.
     */
    public MutableLiveData<StoreItem> findThemeItem(int itemId){
        if(themePacks==null) {
            pendingThemeId = itemId; // looked up once the catalogue is loaded
            return themeItem;
        }
        for (StoreSectionDetails pack: themePacks
             ) {
            for (StoreItem item: pack.items
                 ) {
                if(item.itemId==itemId) {
                    themeItem.postValue(item);
                    return themeItem;
                }
            }
        }
        return null;
    }

    /**
     * Same search over the sticker packs but with no pending id, so it returns null both before
     * loading and when nothing matches.
     */
    public MutableLiveData<StoreItem> findStickerItem(int itemId){
        if(stickerPacks==null)
            return null;
        for (StoreSection pack: stickerPacks
        ) {
            for (StoreItem item: pack.items
            ) {
                if(item.itemId==itemId) {
                    stickerItem.postValue(item);
                    return stickerItem;
                }
            }
        }
        return null;
    }

    public MutableLiveData<StoreItem> findWallpaperItem(int itemId){
        if(wallpaperPacks==null)
            return null;
        for (StoreSectionDetails pack: wallpaperPacks
        ) {
            for (StoreItem item: pack.items
            ) {
                if(item.itemId==itemId) {
                    wallpaperItem.postValue(item);
                    return wallpaperItem;
                }
            }
        }
        return null;
    }


}
