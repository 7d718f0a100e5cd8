// Stand-in for the host platform: the current-user service handed to filter builders.
package kd.bos.servicehelper.user;

public class UserService {
}
