/*
 * Shows a single feedback option screen. newInstance stores a label and an icon index in the
 * fragment's arguments, and onActivityCreated reads them back to set the summary hint, the icon
 * image and the transition name. onViewCreated, which runs before onActivityCreated, fades the
 * container in. Tapping the post button checks the summary text and shows one of two toasts,
 * closing the screen only when the text is non-empty.
 */
package com.evnelia.maker.Fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.ImageView

import com.android.sdk.ad.dsp.framework.utils.ToastUtils
import com.evnelia.maker.Listeners.OnFeedbackOptionListener
import com.evnelia.maker.R
import com.evnelia.maker.Utils.LocaleHelper
import com.evnelia.maker.Views.CustomEditText
import com.evnelia.maker.Views.SubmitButton.CircularProgressButton

import org.jetbrains.annotations.Nullable

/**
 * The hosting activity must implement OnFeedbackOptionListener, which onAttach enforces.
 */
class Fragment_feedback_options : Fragment(), View.OnClickListener {
    internal var mCallback: OnFeedbackOptionListener? = null

    /**
     * The field is looked up through view!! on every access, so reading it before onCreateView
     * returns, or after the view is destroyed, throws.
     */
    private val summery: CustomEditText
        get() = view!!.findViewById(R.id.editTextSummery)

    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_options, container, false)
    }

    override fun onActivityCreated(@Nullable savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        LocaleHelper.onCreate(activity!!)


        val args = arguments
        // If the arguments are missing, label is null and the hint stays empty, but iconIndex!!
        // below then throws.
        val label = args?.getString(ARG_LABEL)
        val iconIndex = args?.getString(ARG_ICON_INDEX)

        summery.hint = label

        // Clicks on the post button go to onClick below.
        view!!.findViewById<CircularProgressButton>(R.id.feedback_buttonPost).setOnClickListener(this)

        val circularButton1 = view!!.findViewById<CircularProgressButton>(R.id.feedback_buttonPost)
        circularButton1.setIndeterminateProgressMode(true)

        // The second argument is an index into the feedback home icon list
        view!!.findViewById<ImageView>(R.id.feedback_option_icon).setImageResource(Fragment_feedback_home.Icons[Integer.parseInt(iconIndex!!)])

        // The label also serves as the transition name, so the matching view in a shared-element
        // transition must carry the same label string.
        ViewCompat.setTransitionName(view!!.findViewById(R.id.feedback_option_icon), label)
    }

    override fun onViewCreated(view: View, @Nullable savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)
        // The fade goes from fully transparent to opaque over 1500 ms.
        val alpha = AlphaAnimation(0f, 1f)
        alpha.duration = 1500

        val set = AnimationSet(true)
        set.addAnimation(alpha)

        val back: View = view.findViewById(com.ringtcommes.artsyssumpsz.R.id.Container_view)
        // The animation is assigned here rather than started explicitly.
        back.animation = set
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        try {
            // A null context casts to null without throwing. A context that does not implement the
            // interface is rethrown with a message naming it.
            mCallback = context as OnFeedbackOptionListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(context!!.toString() + " must implement OnFeedbackOptionListener")
        }

    }

    override fun onClick(v: View) {
        val summery_No: String = summery.text.toString()

        // Whitespace-only text counts as non-empty and takes the success branch.
        if (summery_No == "" || summery_No.isEmpty()) {
            ToastUtils.show(context, "请输入反馈内容")
        } else {
            ToastUtils.show(context, "发送成功")
            val activity = activity

            // If the fragment is already detached, the screen is not closed.
            if (activity != null) {
                // Called from the click handler, which is already on the UI thread, runOnUiThread
                // runs the block immediately.
                activity.runOnUiThread {
                    this@Fragment_feedback_options.activity!!.onBackPressed()
                }
            }
        }
    }

    companion object {

        private val ARG_LABEL = "argKittenNumber"
        private val ARG_ICON_INDEX = "argKittenNumber2"

        /**
         * For example, newInstance("Summary", "2") uses "Summary" as the hint and transition name,
         * and icons[2] as the image. iconIndex must parse to an int within the range of icons.
         */
        fun newInstance(label: String, iconIndex: String): Fragment_feedback_options {

            val args = Bundle()
            args.putString(ARG_LABEL, label)
            args.putString(ARG_ICON_INDEX, iconIndex)

            val fragment = Fragment_feedback_options()
            // Setting arguments here, rather than passing constructor parameters, lets the values
            // survive when the fragment is recreated.
            fragment.arguments = args
            return fragment
        }
    }

}
