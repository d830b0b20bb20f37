/*
 * Scene entry point whose Init takes the database from the FalloutEngineMain singleton, so an
 * engine must have been constructed before Init runs.
 */
package com.fenvelix.engine;

import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.db.FalloutScene;
import com.hs.util.file.CustomLog;
import com.p2p.main.HSObject;

public class FalloutEntrance extends HSObject
{
    protected FalloutScene m_se;

    protected FalloutDBMain m_db;

    public int Init()
    {
        CustomLog.d("FalloutEntrance", "Init");

        m_db = FalloutEngineMain.GetInstance().GetDBMain();

        return 0;
    }

    public int Play()
    {
        return 0;
    }
}
