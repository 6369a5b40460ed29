package com.lorrilix.nexgtv.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrilix.nexgtv.fragments.FragmentPlayList;
import com.lorrilix.nexgtv.models.MenuTabModel;
import com.lorrilix.nexgtv.models.PlayListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the user's playlists: one tab per playlist, titled by its name, showing a
 * FragmentPlayList of its items.
 */
public class MyPlayListContainerAdapter extends VodContainerAdapter {

    /**
     * Same order as the tabs, so one position indexes both.
     */
    private final List<PlayListModel> playLists;

    public MyPlayListContainerAdapter(FragmentManager fm, List<PlayListModel> playLists) {
        // Tabs are built before the base stores them: each tab's id is the playlist id and its
        // title is the playlist name.
        super(fm, tabs(playLists));
        this.playLists = playLists;
    }

    /**
     * An empty list gives no tabs and so no pages.
     */
    private static List<MenuTabModel> tabs(List<PlayListModel> playLists) {
        List<MenuTabModel> tabs = new ArrayList<>();
        for (PlayListModel playList : playLists) {
            MenuTabModel tab = new MenuTabModel();
            tab.menu_id = playList.getPlaylistid();
            tab.menu_name = playList.getName();
            tabs.add(tab);
        }
        return tabs;
    }

    /**
     * Keyed by playlist, so after a playlist is deleted the pages left don't reuse another's fragment.
     */
    @Override
    public long getItemId(int position) {
        return playLists.get(position).getPlaylistid().hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentPlayList.newInstance(playLists.get(position).getPlaylistid());
    }
}
