/*
 * Holds distinct ints and hands them out in random order, each at most once.
 */
package edu.sydavio.feco.akrym;

import java.util.ArrayList;

class RandomIntPool{
	ArrayList<Integer> pool;
	public RandomIntPool(){
		pool = new ArrayList<Integer>();
	}
	public void add(int value){
		if (!pool.contains(value)){
			pool.add(value);
		}
	}
	public int removeRandom(){
		int num = (int)(Math.random() * pool.size());
		Integer ret = pool.get(num);
		// Passing the Integer object calls remove(Object), which drops the value instead of
		// treating it as an index.
		pool.remove(ret);
		return ret;
	}	
}
