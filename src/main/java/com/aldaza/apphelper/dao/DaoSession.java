/*
 * Holds the DAO for ApplicationDirect over one database connection; DaoMaster.newSession builds it
 * from the master's config map and an identity scope type.
 */
package com.aldaza.apphelper.dao;

import com.aldaza.apphelper.entity.ApplicationDirect;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig applicationDirectDaoConfig;

    private final ApplicationDirectDao applicationDirectDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope, set next, is not shared with other sessions
        // from the same master.
        applicationDirectDaoConfig = daoConfigMap.get(ApplicationDirectDao.class).clone();
        applicationDirectDaoConfig.initIdentityScope(type);

        applicationDirectDao = new ApplicationDirectDao(applicationDirectDaoConfig, this);

        // Registering by entity class lets the session's generic entity calls find this DAO.
        registerDao(ApplicationDirect.class, applicationDirectDao);
    }

    public ApplicationDirectDao getApplicationDirectDao() {
        return applicationDirectDao;
    }
}
