package com.zallevik.ebochong;

import com.zallevik.ebochong.activity.MainActivity;

import org.junit.Test;

public class RentTest extends AppTest {
	@Test
	public void pickCar() {
		MainActivity main = startMain();
		System.out.println("home: " + texts(main.getWindow().getDecorView()));
	}
}
