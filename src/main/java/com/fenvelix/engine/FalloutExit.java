/*
 * Holds a scene and a database reference; it adds no methods.
 */
package com.fenvelix.engine;

import com.fenvelix.db.FalloutDBMain;
import com.fenvelix.db.FalloutScene;
import com.p2p.main.HSObject;

public class FalloutExit  extends HSObject
{
    protected FalloutScene m_se;

    protected FalloutDBMain m_db;
}
