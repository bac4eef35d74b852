/*
 * Stand-in for the usage-log server (outside service that cannot be had here): it takes each POST,
 * keeps its body in a file of the given folder and answers 200. Start it on this machine (the
 * address in configs/log_config.xml points here): java stubs/logserver/LogServer.java 8765 target/logs
 */
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LogServer {
	//参数：端口 目录
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("log server: http://127.0.0.1:" + args[0] + "/log -> " + args[1]);
	}
	
	//启动，stop(0)停止；每个POST的内容存成<时间>-<序号>.log
	public static HttpServer start(int port, final File dir) throws IOException {
		dir.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			private int count;
			
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestMethod().equals("POST")) {
					Files.write(new File(dir, System.currentTimeMillis() + "-" + (++count) + ".log").toPath(),
							ex.getRequestBody().readAllBytes());
					ex.sendResponseHeaders(200, -1);
				} else {
					ex.sendResponseHeaders(405, -1);
				}
				ex.close();
			}
		});
		server.start();
		return server;
	}
}
