/*
 * Boots the Spring application, starting context setup and component scanning from this class's
 * package.
 */
package com.ai.bmg.logger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BmgLoggerApplication {

	public static void main(String[] args) {
		SpringApplication.run(BmgLoggerApplication.class, args);
	}

}
