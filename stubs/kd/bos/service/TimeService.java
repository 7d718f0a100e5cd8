// Stand-in for the host platform: the server clock handed to filter builders.
package kd.bos.service;

public class TimeService {
}
