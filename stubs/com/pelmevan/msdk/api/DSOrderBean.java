// Stand-in for the msdk host framework that loads DL_SDK (no registry serves it): an order with its role info.
package com.pelmevan.msdk.api;

public class DSOrderBean {
    private final String cpOrderID;
    private final double price;
    private final RoleInfo roleInfo;

    public DSOrderBean(String cpOrderID, double price, RoleInfo roleInfo) {
        this.cpOrderID = cpOrderID;
        this.price = price;
        this.roleInfo = roleInfo;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public double getPrice() {
        return price;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static class RoleInfo {
        private final String roleId;
        private final String roleName;
        private final String serverId;
        private final String serverName;

        public RoleInfo(String roleId, String roleName, String serverId, String serverName) {
            this.roleId = roleId;
            this.roleName = roleName;
            this.serverId = serverId;
            this.serverName = serverName;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getServerId() {
            return serverId;
        }

        public String getServerName() {
            return serverName;
        }
    }
}
