package com.obnerel.chipfoundry;

// The technology nodes, each with its id.
public enum Node {
    /**
     * Declared from the coarsest to the finest node.
     */
    UM_10("10um"),
    UM_1("1um"),
    NM_180("180nm"),
    NM_45("45nm"),
    NM_7("7nm");

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
