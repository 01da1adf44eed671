/*
 * greenDAO session that builds and registers the single CommunityDao. It clones that DAO's config
 * from the passed map and attaches an identity scope of the given type. clear() empties that
 * scope's cached entities.
 */
package com.dorvelio.xqwk.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final CommunityDao communityDao;

    private final DaoConfig communityDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity scope off the shared config in the map; if the map
        // has no CommunityDao entry, get returns null and clone throws.
        communityDaoConfig = daoConfigMap.get(CommunityDao.class).clone();
        communityDaoConfig.initIdentityScope(type);
        communityDao = new CommunityDao(communityDaoConfig, this);
        // Registration lets the base session's generic entity methods route Community objects to
        // this DAO.
        registerDao(Community.class, communityDao);
    }

    public void clear() {
        communityDaoConfig.clearIdentityScope();
    }

    public CommunityDao getCommunityDao() {
        return communityDao;
    }

}
