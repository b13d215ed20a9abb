package com.raltalix.quavovel.domain.services;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.domain.models.EvtUserMinimal;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Utenti dell'evento salvati nel database locale.
 */
public class EvtUserMinimalService implements IDomainService {

    private final Quavovel quavovel;

    public EvtUserMinimalService(Quavovel quavovel) {
        this.quavovel = quavovel;
    }

    private Dao<EvtUserMinimal, Long> getDao() throws Exception {
        return quavovel.getDbHelper().getDao(EvtUserMinimal.class);
    }

    public List<EvtUserMinimal> loadFromDb() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * Replaces the table content with the given users, in one transaction.
     */
    public void saveAll(final List<EvtUserMinimal> users) throws Exception {
        // The clear and the inserts share one transaction, so if any insert fails the old rows are
        // kept. An empty list leaves the table empty.
        final Dao<EvtUserMinimal, Long> dao = getDao();
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Clearing inside the transaction means readers never see a half-replaced table
                // once it commits.
                TableUtils.clearTable(dao.getConnectionSource(), EvtUserMinimal.class);
                // One by one: ORMLite 5.1's batch create nests a transaction that Android never ends.
                for (EvtUserMinimal user : users) {
                    dao.create(user);
                }
                return null;
            }
        });
    }
}
