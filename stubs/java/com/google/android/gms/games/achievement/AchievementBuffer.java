// Stand-in for the Play Games sign-in and game services: loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public record AchievementBuffer(List<Achievement> items)
{
    public int getCount() { return items.size(); }
    public Achievement get(int i) { return items.get(i); }
    public void release() { } // rows are plain objects
}
