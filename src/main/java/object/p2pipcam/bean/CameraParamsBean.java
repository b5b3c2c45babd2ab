/*
 * Carries one camera's DID, name, user, password and status between screens. Because it is
 * Serializable, a list of them can travel as an intent extra, as AlarmActivity reads it. Only the
 * status can change after construction.
 */
package object.p2pipcam.bean;

import java.io.Serializable;

public class CameraParamsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String did;
	private String name;
	private String user;
	private String pwd;
	private int status;

	public CameraParamsBean(String did, String name, String user, String pwd, int status) {
		this.did = did;
		this.name = name;
		this.user = user;
		this.pwd = pwd;
		this.status = status;
	}

	public String getDid() {
		return did;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// The password is left out of this text.
		return "CameraParamsBean [did=" + did + ", name=" + name + ", user=" + user + ", status=" + status + "]";
	}
}
