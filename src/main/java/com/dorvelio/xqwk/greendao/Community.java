/*
 * A greenDAO entity that CommunityDao maps to the COMMUNITY table, holding a local id, a name and
 * a numeric community id. The id stays null until an insert fills it from the new row id. toString
 * returns only the name, so anything that renders these objects as text shows the name.
 */
package com.dorvelio.xqwk.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A community (village) of the chosen city, stored to search its name locally.
 */
@Entity
public class Community {

    @Id(autoincrement = true)
    private Long id;
    private String name;
    private int communityId;

    /**
     * Leaves id null, so an insert lets SQLite's AUTOINCREMENT key choose it.
     */
    public Community(String name, int communityId) {
        this.name = name;
        this.communityId = communityId;
    }

    public Community(Long id, String name, int communityId) {
        this.id = id;
        this.name = name;
        this.communityId = communityId;
    }

    public Community() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCommunityId() {
        return this.communityId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    @Override
    public String toString() {
        return name;
    }
}
