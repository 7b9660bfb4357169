package com.elviren.learnspanish;

/** The training room: the chat screen, with the room chosen by EXTRA_CHAT_INT = 2. */
public class ITrainingActivity extends HChatActivity {
}
