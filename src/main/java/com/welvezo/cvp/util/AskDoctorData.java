/*
 * Builds an in-memory list of fixed question and answer entries, each with an avatar image
 * address. getAskDoctorList creates a fresh list and passes each hard-coded triple to
 * addAskDoctorModel, which wraps it in an AskDoctorModel and appends it, so list order matches
 * source order.
 */
package com.welvezo.cvp.util;

import com.welvezo.cvp.entity.AskDoctorModel;

import java.util.ArrayList;
import java.util.List;

public class AskDoctorData {

	public static List<AskDoctorModel> getAskDoctorList(){
		// A new list is created on every call, so a caller may change the result without affecting
		// later calls.
		List<AskDoctorModel> askDoctorList = new ArrayList<AskDoctorModel>();
		
		String question;
		// The answer is an array so one question can carry several answer paragraphs; each entry
		// here supplies exactly one.
		String[] answer;
		String avatarUrl;
		
		question = "我家宝贝刚出生12天，发现蜕皮很严重，尤其是手上和腿上，这样是正常现象吗？";
		answer = new String[]{"过期产、宫内发育迟缓、产前羊水少等情况，都会引起新生儿出生后几日开始皮肤发干，甚至脱屑，有时出现裂口。对此，应该多给孩子涂抹润肤露。润肤最好选择植物天然提取物，尽可能不用人工合成品。每天可给婴儿洗澡，每次<15分钟。保持皮肤清洁，有效预防脱屑或裂口处，很快会自行痊愈。"};
		avatarUrl = "http://pic.service.yaolan.com/32/20150413/63/1428902909503_1_o.jpg";
		addAskDoctorModel(question, answer, avatarUrl, askDoctorList);
		
		question = "你好！我想请问一下母乳喂养对小孩肠道菌群的建立有什么好处？";
		answer = new String[]{"引起鹅口疮的是白色念珠菌，属霉菌，在消化道内的天敌是细菌。越注意卫生，特别是母乳喂养前＂很好地＂清洁乳头，就会剥夺孩子＂进食＂细菌的机会，滞后或限制肠道菌群建立。母乳喂养是有菌喂养；平时进食也应是清洁，而不是无菌进食过程。人，包括婴儿，不能生活于近乎无菌的环境内。"};
		avatarUrl = "http://f.yaolanimage.cn/cms//pic/bk/baobaoxizao.jpg";
		addAskDoctorModel(question, answer, avatarUrl, askDoctorList);
		
		question = "我家宝宝四个月多了，现在每天吃鱼肝油、钙片或者钙镁锌之类的还需要给他补吗？";
		answer = new String[]{"对4个多月婴儿，应接受母乳喂养，此间只需补维生素D，400单位一天。如果母乳不足或不能进行母乳喂养时可添加配方粉。大约每天接受700-800毫升配方粉时可不必补充维生素D，否则适量补充。除维生素D外，没有必要补充其它营养素，如钙、铁、锌、DHA等。更不需补充牛初乳、奶伴侣、蛋白粉等。"};
		avatarUrl = "http://pic.service.yaolan.com/32/20150506/119/1430902702327_1_o.jpg";
		addAskDoctorModel(question, answer, avatarUrl, askDoctorList);
		
		return askDoctorList;
	}
	
	/**
	 * Public, so callers can append further entries to any list, including one returned by
	 * getAskDoctorList.
	 */
	public static void addAskDoctorModel(String question, String[] answer, String avatarUrl, List<AskDoctorModel> askDoctorList ){
		AskDoctorModel model = new AskDoctorModel();
		model.setQuestion(question);
		model.setAnswer(answer);
		model.setAvatarUrl(avatarUrl);
		askDoctorList.add(model);
	}
	
}
