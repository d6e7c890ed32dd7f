package welvibex.util;

import com.Elbero.util.log;

import quarito.config.UserAuth;
import quarito.config.UserAuthStatus;
import quarito.rmc.auth.IncorrectVersionException;
import quarito.rmc.auth.RMC_UserAuthChallengeGet;
import quarito.rmc.auth.RMC_UserAuthChallengeGet35;
import quarito.rmc.auth.RMC_UserAuthValidateResponse;
import quarito.rmc.auth.RMC_UserAuthValidateResponse35;
import quarito.rmc.gbc.RMC_Alive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WelviBexWorker
{
  private boolean                is36               = true;
  private SSLSocket              socket             = null;
  private SSLSocketFactory       socketFactory;
  private String                 host;
  private int                    port;

  public WelviBexWorker()
  {
    this.createSocketFactory();
  }

  private void createSocketFactory()
  {
    if (this.socketFactory == null) {
      try
      {
        TrustManager[] trustManagers = { new WelviBexTrustMgr() };
        SSLContext sslcontext = SSLContext.getInstance("SSL");
        sslcontext.init(null, trustManagers, null);
        this.socketFactory = sslcontext.getSocketFactory();
      } catch (NoSuchAlgorithmException e) {
      } catch (KeyManagementException e) {
      }
    }
  }

  public void createSocket(String remoteHost, int remotePort) throws IOException
  {
    this.host = remoteHost;
    this.port = remotePort;
    if (this.socket == null) {
      this.socket = ((SSLSocket)this.socketFactory.createSocket(remoteHost, 
        remotePort));
      this.socket.setSoTimeout(60000);
      this.socket.startHandshake();
    }
  }

  public void createSocket(String host, int port, String ipPeer)
    throws IOException
  {
    this.host = host;
    this.port = port;
    InetAddress local = null;
    if (ipPeer != null) {
      local = InetAddress.getByName(ipPeer);
      log.msg("Binding to [" + ipPeer + "] [" + this.socket + "] [" + 
        local.getAddress().toString() + " - " + local.getHostAddress() + 
        "]");
    }
    if (this.socket == null) {
      try {
        log.msg("Binding to " + host + " " + port + " " + local);
        this.socket = ((SSLSocket)this.socketFactory.createSocket(host, 
          port, local, 0));
        this.socket.setSoTimeout(60000);
        this.socket.startHandshake();
      } catch (Exception e) {
        throw new IOException(e);
      }
    }
    InetSocketAddress address = (InetSocketAddress)this.socket.getLocalSocketAddress();
    log.msg("Binding to address [" + address.getAddress().getHostAddress() + 
      "], port [" + address.getPort() + "]");
  }

  public void closeSocket() throws IOException {
    if (this.socket != null) {
      this.socket.close();
      this.socket = null;
    }
  }

  public void killall() {
    try {
      closeSocket();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean sendRequest(String user, String challenge, String password, String peer) throws IOException
  {
    try {
      this.is36 = true;
      return sendRequest36(user, challenge, password, peer); } catch (IncorrectVersionException e) {
    }
    this.is36 = false;
    return sendRequest35(user, challenge, password);
  }

  public int sendResponse(String user, String challenge, String password, String peer)
    throws IOException
  {
    int response;
    if (this.is36) {
      log.dbg("sending response on 36. Peer: " + peer);
      response = sendResponse36(user, challenge, password, peer);
    } else {
      response = sendResponse35(user, challenge, password);
    }
    return response;
  }

  public boolean sendRequest35(String user, String challenge, String password) throws IOException, IncorrectVersionException
  {
    RMC_UserAuthChallengeGet35 rmc_userauth = new RMC_UserAuthChallengeGet35();
    UserAuth userauth = new UserAuth();

    boolean error = false;
    DataOutputStream dataoutputstream = new DataOutputStream(this.socket.getOutputStream());
    DataInputStream datainputstream = new DataInputStream(this.socket.getInputStream());

    userauth.szIdentity = user.toCharArray();
    userauth.szChallenge = challenge.toCharArray();
    userauth.szResponse = password.toCharArray();
    rmc_userauth.setUser(userauth);
    rmc_userauth.sendCmd(dataoutputstream, datainputstream);
    dataoutputstream.flush();

    if (rmc_userauth.isError())
      error = true;

    return error;
  }

  public int sendResponse35(String user, String challenge, String password)
    throws IOException
  {
    UserAuthStatus userauthstatus = new UserAuthStatus();
    UserAuth userauth = new UserAuth();
    RMC_UserAuthValidateResponse35 rmc_userauthstatus = new RMC_UserAuthValidateResponse35();
    int status = -1;
    DataOutputStream dataoutputstream = new DataOutputStream(this.socket.getOutputStream());
    DataInputStream datainputstream = new DataInputStream(this.socket.getInputStream());

    userauth.szIdentity = user.toCharArray();
    userauth.szChallenge = challenge.toCharArray();
    userauth.szResponse = password.toCharArray();
    rmc_userauthstatus.setUser(userauth);
    rmc_userauthstatus.setUserStatus(userauthstatus);

    rmc_userauthstatus.sendCmd(dataoutputstream, datainputstream);
    dataoutputstream.flush();

    if (rmc_userauthstatus.getUserStatus().getResult() == 0)
    {
      status = rmc_userauthstatus.getUserStatus().getTimeExpire() / 2;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 1)
    {
      status = -2;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 2)
    {
      status = -3;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 4)
    {
      status = -4;
    }

    return status;
  }

  public boolean sendRequest36(String user, String challenge, String password, String peer) throws IOException, IncorrectVersionException
  {
    boolean error = false;
    peer = null;
    RMC_UserAuthChallengeGet rmc_userauth = new RMC_UserAuthChallengeGet();
    UserAuth userauth = new UserAuth();
    DataOutputStream dataoutputstream = new DataOutputStream(this.socket.getOutputStream());
    DataInputStream datainputstream = new DataInputStream(this.socket.getInputStream());

    userauth.szIdentity = user.toCharArray();
    userauth.szChallenge = challenge.toCharArray();
    userauth.szResponse = password.toCharArray();
    try
    {
      if ((peer != null) && (peer.length() > 1))
        userauth.addrPeer = InetAddress.getByName(peer).getAddress();
    }
    catch (UnknownHostException e) {
      return false;
    }
    rmc_userauth.setUser(userauth);
    rmc_userauth.sendCmd(dataoutputstream, datainputstream);
    dataoutputstream.flush();

    if (rmc_userauth.isError()) {
      error = true;
    }

    return error;
  }

  public int sendResponse36(String user, String challenge, String password, String peer)
    throws IOException
  {
    UserAuthStatus userauthstatus = new UserAuthStatus();
    UserAuth userauth = new UserAuth();
    RMC_UserAuthValidateResponse rmc_userauthstatus = new RMC_UserAuthValidateResponse();
    int status = -1;

    DataOutputStream dataoutputstream = new DataOutputStream(this.socket.getOutputStream());
    DataInputStream datainputstream = new DataInputStream(this.socket.getInputStream());

    userauth.szIdentity = user.toCharArray();
    userauth.szChallenge = challenge.toCharArray();
    userauth.szResponse = password.toCharArray();
    try
    {
      if (peer != null)
        userauth.addrPeer = InetAddress.getByName(peer).getAddress();
    }
    catch (UnknownHostException e)
    {
    }

    rmc_userauthstatus.setUser(userauth);
    rmc_userauthstatus.setUserStatus(userauthstatus);
    rmc_userauthstatus.sendCmd(dataoutputstream, datainputstream);
    dataoutputstream.flush();

    if (rmc_userauthstatus.getUserStatus().getResult() == 0)
    {
      status = rmc_userauthstatus.getUserStatus().getTimeExpire() / 2;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 1)
    {
      status = -2;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 2)
    {
      status = -3;
    }
    else if (rmc_userauthstatus.getUserStatus().getResult() == 4)
    {
      status = -4;
    }

    return status;
  }

  public void sendKeepAlive() throws InterruptedIOException, IOException {
    if (this.socket == null) {
      throw new IOException("Connection never opened.");
    }
    RMC_Alive rmc_alive = new RMC_Alive();
    DataOutputStream dataoutputstream = new DataOutputStream(this.socket.getOutputStream());
    DataInputStream datainputstream = new DataInputStream(this.socket.getInputStream());

    rmc_alive.initCommand();
    rmc_alive.sendCmd(dataoutputstream, datainputstream);
    log.dbg(
      "WelviBexWorker(): Keep alive return value: [" + 
      rmc_alive.getErrno() + "], [" + rmc_alive.getErrno() + 
      "], [" + 
      Thread.currentThread().getName() + "]");
  }
}
