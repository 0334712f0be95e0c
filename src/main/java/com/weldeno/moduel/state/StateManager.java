/*
 * Keeps the last reported role in static fields: enterGame sets all of them, updateLevel only the
 * name and level. The fields are null, or 0 for level, until enterGame runs. reset(false) keeps
 * the server, reset(true) clears everything. Nothing synchronizes access, so calls are expected
 * from one thread.
 */
package com.weldeno.moduel.state;

/**
 * The role the game reported last (enterGame, updateLevel); pay orders are made for it.
 */
public class StateManager {
    private static String serverId;
    private static String serverName;
    private static String roleId;
    private static String roleName;
    private static int level;

    public static void enterGame(String sid, String sname, String rid, String rname, int lv) {
        serverId = sid;
        serverName = sname;
        roleId = rid;
        roleName = rname;
        level = lv;
    }

    /**
     * Server and role id stay as the last enterGame set them.
     */
    public static void updateLevel(String rname, int lv) {
        roleName = rname;
        level = lv;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Forgets role and level; with all, the server too.
     */
    public static void reset(boolean all) {
        // Level goes back to 0, the same as before any enterGame.
        roleId = null;
        roleName = null;
        level = 0;
        if (all) {
            serverId = null;
            serverName = null;
        }
    }
}
