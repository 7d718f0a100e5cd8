// Stand-in for the host platform: kinds of confirm boxes.
package kd.bos.form;

public enum ConfirmTypes {
    Delete
}
