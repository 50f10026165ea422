/*
 * Keeps level progress and an eight-entry high score table in record 1 of an RMS store named by
 * the game signature. getInstance builds the singleton on first use, opens the store, writes the
 * default tables if the store is empty or else reads them back, and closes it. completeStage and
 * recordScore change the in-memory arrays and then call save, which reopens the store, writes the
 * whole record again and closes it. Reading and writing use the same field order, the stageStatus
 * rows first and then the scores.
 */
package com.valroto.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameConfig;

/**
 * 负责在RMS中保存和读取关卡进度与分数排行
 */
public final class ProgressStore{
	public static ProgressStore getInstance() {
		
		if(instance == null) {
			instance = new ProgressStore();
			
			instance.open();
			try{
				// An empty store means first run, so the defaults are written rather than read;
				// any exception is caught silently, leaving whatever values were already in
				// memory.
				if(instance.getStore().getNumRecords() == 0) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
									
					//第一次运行游戏情况下，关卡进度、关卡分数表初始化
					for(int i = 0; i < instance.stageStatus.length; i++)
						for(int j = 0; j < instance.stageStatus[0].length; j++)
							dos.writeInt(instance.stageStatus[i][j]);
						
					// Record layout is 4 rows of 2 ints, then 8 score ints: 16 ints, 64 bytes.
					// Reading and writing must keep this exact order.
					for(int i = 0; i < instance.scores.length; i++)
						dos.writeInt(instance.scores[i]);		
						
					byte[] outs = baos.toByteArray();
					instance.getStore().addRecord(outs, 0, outs.length);
				
				}
				else{
					byte[] inData = instance.getStore().getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(inData);
					DataInputStream dis = new DataInputStream(bais);

					for(int i = 0; i < instance.stageStatus.length; i++)
						for(int j = 0; j < instance.stageStatus[0].length; j++)
							instance.stageStatus[i][j] = dis.readInt();
						
					for(int i = 0; i < instance.scores.length; i++)
						instance.scores[i] = dis.readInt();	
						
				}
			}
			catch (Exception e) {

			}
			finally {
				instance.close();
			}
		}

		return instance;
	}

	/**
	 * 保存关卡进度和分数
	 */
	private void save() {
		
		open();
		
		try{
			// The record is added when none exists and record 1 is overwritten otherwise, the same
			// test getInstance uses.
			if(getStore().getNumRecords() == 0) {//未存储过
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
						
					//第一次运行游戏情况下，关卡进度、关卡分数表开始初始化
					for(int i = 0; i < instance.stageStatus.length; i++)
						for(int j = 0; j < instance.stageStatus[0].length; j++)
							dos.writeInt(instance.stageStatus[i][j]);
						
					for(int i = 0; i < instance.scores.length; i++)
						dos.writeInt(instance.scores[i]);		
						
					byte[] outs = baos.toByteArray();
					getStore().addRecord(outs, 0, outs.length);
				
			}
			else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
						
					//非第一次运行游戏情况下，关卡进度、关卡分数表更新
					for(int i = 0; i < instance.stageStatus.length; i++)
						for(int j = 0; j < instance.stageStatus[0].length; j++)
							dos.writeInt(instance.stageStatus[i][j]);
						
					for(int i = 0; i < instance.scores.length; i++)
						dos.writeInt(instance.scores[i]);		
						
					byte[] outs = baos.toByteArray();
					getStore().setRecord(1, outs, 0, outs.length);
				
			}
		}
		catch(Exception e) {
			
		}
		finally {
			
			close();
			
		}
	}
	
	/**
	 * level完成情况
	 * @param levelId  第几个level
	 * @param stage    完成的关卡（列），2 是最后一关
	 */
	public final void completeStage(int levelId, int stage) {

		// levelId outside 0..3 throws. Column 1 grows by one whenever it is not above stage.
		if(stageStatus[levelId][1] <= stage)
			stageStatus[levelId][1] ++;
		
		// Finishing column 2 marks the level done and unlocks the next level only while it is
		// still locked, so a finished next level keeps its 2; the last level has no next level to
		// unlock.
		if(stage == 2) {
			stageStatus[levelId][0] = 2;
			if(levelId < stageStatus.length - 1 && stageStatus[levelId + 1][0] == 0)
				stageStatus[levelId + 1][0] = 1;
		}
		
		save();

	}

	/**
	 * 得到所有level的进度情况
	 * @return  所有关卡的状态
	 */
	public final int[][] getStageStatus() {
		return stageStatus;
	}
	
	/**
	 * 把分数按从高到低插入排行榜并保存
	 * @param score 分数
	 * @return 总是返回 false
	 */
	public final boolean recordScore(int score) {
		// Moves the new score up from the last slot: each smaller entry shifts one place down and
		// the new score takes its slot, so the old last entry falls off. With
		// {900,500,0,0,0,0,0,0} and 600 the result is {900,600,500,0,0,0,0,0}. A score equal to or
		// below the last entry changes nothing.
		for(int i = scores.length - 1; i >= 0; i--) {
			if(scores[i] < score) {
				if(i < scores.length - 1)
					scores[i + 1] = scores[i];
				scores[i] = score;
			}
			else
				break;
		}
		
		save();
		
		return false;
	}
	
	/**
	 * 得到分数排行
	 * @return 分数数组
	 */
	public final int[] getScores() {
		return this.scores;
	}
	/////////////////////////////////////////////////PRIVATE//////////////////////////////////////////////////////

	private static ProgressStore instance = null;
	
	/**
	 * Only level 0 starts unlocked.
	 */
	private int[][] stageStatus = new int[][]{
			//第1列: 0表示暂时没激活，1表示被激活，2表示完成；第2列由 completeStage 累加
			{1, 0},
			{0, 0},
			{0, 0},
			{0, 0},
		};
		private int[] scores = new int[8];
		private String storeName = "";
		
		
		/**
		 *构造函数
		 */
		private ProgressStore(){
			this.storeName = GameConfig.getInstance().getSignature();
		}
		
		private void open() {
			// A name shorter than two characters throws; failures while opening the store are only
			// printed and leave store null.
			if (storeName == null || storeName.length() < 2  )
				throw new IllegalArgumentException("Rms 库名未设置 或者 库名长度 <2");

			try {
				if(store != null)
					return;
				
				store = RecordStore.openRecordStore(storeName, true);
				
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		
		private void close() {
			if(store != null) {
				try {
					store.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				// Clearing the field lets the next open call create a new handle.
				store = null;
			}
		}

		private RecordStore getStore() {
			if(store == null) {
				open();
			}
				
			return store;
		}
		
		private RecordStore store = null;
}
