// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ProjectService {
    public ProjectService() {
    }
    public static com.G.Q.Q.activation.ProjectService getInstance() {
        return null;
    }
    public java.util.List getProjects() {
        return null;
    }
}
